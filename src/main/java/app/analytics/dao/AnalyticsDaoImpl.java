/*
 * Room data access for the analytics_events table. insert writes one event through the insertion
 * adapter inside a transaction. getAllEvents runs a full-table query and maps each row's sixteen
 * columns, by name, into an AnalyticsEvent. The database and both adapters are created once in the
 * constructor and shared by every call.
 */
package app.analytics.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.appnext.nexdk.analytics.cache.roomentity.AnalyticsEvent;

import java.util.ArrayList;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AnalyticsDaoImpl implements AnalyticsDao {

    // One database instance serves both adapters and every query, so writes and reads share its
    // transactions.
    public final RoomDatabase database;

    // Binds all sixteen columns of an event into an insert-or-replace statement.
    public final AnalyticsEventInsertAdapter insertionAdapter;

    // Binds only an event's id into a delete-by-id statement.
    public final AnalyticsEventDeleteAdapter deletionAdapter;

    // Each adapter is bound to the same database that is passed in here.
    public AnalyticsDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new AnalyticsEventInsertAdapter(database);
        this.deletionAdapter = new AnalyticsEventDeleteAdapter(database);
    }

    @Override
    public void insert(AnalyticsEvent event) {
        // Room guard: this blocking method must not run inside a coroutine-based transaction.
        database.assertNotSuspendingTransaction();
        // The insert is committed only if setTransactionSuccessful is reached. If the adapter
        // throws, endTransaction rolls the write back.
        database.beginTransaction();
        try {
            insertionAdapter.insert(event);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public ArrayList<AnalyticsEvent> getAllEvents() {
        // The query has no placeholders, so zero bind arguments are acquired. The pooled query is
        // returned in the finally block.
        RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT * FROM analytics_events", 0);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, sql, false, null);
        try {
            // Column positions are looked up once, by name, before the loop, so the table's column
            // order does not matter. If any named column is absent, the lookup throws before any
            // row is read.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int eventIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "event_id");
            int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int answerIndex = CursorUtil.getColumnIndexOrThrow(cursor, "answer");
            int actionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "action");
            int customerIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "customer_id");
            int moduleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "module");
            int sessionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "session_id");
            int failureReasonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "failure_reason");
            int eventCounterIndex = CursorUtil.getColumnIndexOrThrow(cursor, "event_counter");
            int apppackagenameinstallIndex = CursorUtil.getColumnIndexOrThrow(cursor, "apppackagenameinstall");
            int vidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "vid");
            int zidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "zid");
            int layoutIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "layoutId");
            int placementIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "placementId");
            int auidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "auid");
            // The list is pre-sized to the row count, and an empty table returns an empty list.
            ArrayList<AnalyticsEvent> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // id is read with getInt and has no null check, unlike the text columns;
                // eventCounter is read the same way further down.
                int id = cursor.getInt(idIndex);
                String eventId;
                // Each text column is checked with isNull first, so an SQL NULL becomes a Java
                // null on the entity instead of whatever getString would return.
                if (cursor.isNull(eventIdIndex)) {
                    eventId = null;
                } else {
                    eventId = cursor.getString(eventIdIndex);
                }
                String time;
                if (cursor.isNull(timeIndex)) {
                    time = null;
                } else {
                    time = cursor.getString(timeIndex);
                }
                String answer;
                if (cursor.isNull(answerIndex)) {
                    answer = null;
                } else {
                    answer = cursor.getString(answerIndex);
                }
                String action;
                if (cursor.isNull(actionIndex)) {
                    action = null;
                } else {
                    action = cursor.getString(actionIndex);
                }
                String customerId;
                if (cursor.isNull(customerIdIndex)) {
                    customerId = null;
                } else {
                    customerId = cursor.getString(customerIdIndex);
                }
                String module;
                if (cursor.isNull(moduleIndex)) {
                    module = null;
                } else {
                    module = cursor.getString(moduleIndex);
                }
                String sessionId;
                if (cursor.isNull(sessionIdIndex)) {
                    sessionId = null;
                } else {
                    sessionId = cursor.getString(sessionIdIndex);
                }
                String failureReason;
                if (cursor.isNull(failureReasonIndex)) {
                    failureReason = null;
                } else {
                    failureReason = cursor.getString(failureReasonIndex);
                }
                int eventCounter = cursor.getInt(eventCounterIndex);
                String apppackagenameinstall;
                if (cursor.isNull(apppackagenameinstallIndex)) {
                    apppackagenameinstall = null;
                } else {
                    apppackagenameinstall = cursor.getString(apppackagenameinstallIndex);
                }
                String vid;
                if (cursor.isNull(vidIndex)) {
                    vid = null;
                } else {
                    vid = cursor.getString(vidIndex);
                }
                String zid;
                if (cursor.isNull(zidIndex)) {
                    zid = null;
                } else {
                    zid = cursor.getString(zidIndex);
                }
                String layoutId;
                if (cursor.isNull(layoutIdIndex)) {
                    layoutId = null;
                } else {
                    layoutId = cursor.getString(layoutIdIndex);
                }
                String placementId;
                if (cursor.isNull(placementIdIndex)) {
                    placementId = null;
                } else {
                    placementId = cursor.getString(placementIdIndex);
                }
                String auid;
                if (cursor.isNull(auidIndex)) {
                    auid = null;
                } else {
                    auid = cursor.getString(auidIndex);
                }
                // The argument order must match the AnalyticsEvent constructor. Swapping two
                // string columns would compile but silently store values in the wrong fields.
                list.add(new AnalyticsEvent(id, eventId, time, answer, action, customerId, module, sessionId, failureReason, eventCounter, apppackagenameinstall, vid, zid, layoutId, placementId, auid));
            }
            return list;
        } finally {
            // The cursor is closed and the query released even when a column lookup or a row read
            // throws.
            cursor.close();
            sql.release();
        }
    }
}
