/*
 * Room insertion adapter that writes an AnalyticsEvent into analytics_events. It supplies an
 * insert-or-replace statement with sixteen placeholders and binds the entity's fields into them,
 * in column order.
 */
package app.analytics.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.appnext.nexdk.analytics.cache.roomentity.AnalyticsEvent;

public final class AnalyticsEventInsertAdapter extends EntityInsertionAdapter<AnalyticsEvent> {

    public AnalyticsEventInsertAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        // With OR REPLACE, a row whose id already exists is overwritten instead of raising a
        // conflict. nullif(?, 0) turns an id of 0 into NULL, so an entity still holding the
        // default id is not stored under id 0.
        return "INSERT OR REPLACE INTO `analytics_events` (`id`,`event_id`,`time`,`answer`,`action`,`customer_id`,`module`,`session_id`,`failure_reason`,`event_counter`,`apppackagenameinstall`,`vid`,`zid`,`layoutId`,`placementId`,`auid`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement statement, AnalyticsEvent entity) {
        // Placeholder indices 1 to 16 must follow the column list above; adding or reordering a
        // column means renumbering every bind.
        statement.bindLong(1, entity.getId());
        // A null string field is bound with bindNull and never passed to bindString, so a null
        // field is stored as SQL NULL.
        if (entity.getEventId() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, entity.getEventId());
        }
        if (entity.getTime() == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, entity.getTime());
        }
        if (entity.getAnswer() == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, entity.getAnswer());
        }
        if (entity.getAction() == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, entity.getAction());
        }
        if (entity.getCustomerId() == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, entity.getCustomerId());
        }
        if (entity.getModule() == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, entity.getModule());
        }
        if (entity.getSessionId() == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, entity.getSessionId());
        }
        if (entity.getFailureReason() == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, entity.getFailureReason());
        }
        // eventCounter is a primitive int, so it is widened to long and bound with no null case.
        statement.bindLong(10, entity.getEventCounter());
        if (entity.getApppackagenameinstall() == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, entity.getApppackagenameinstall());
        }
        if (entity.getVid() == null) {
            statement.bindNull(12);
        } else {
            statement.bindString(12, entity.getVid());
        }
        if (entity.getZid() == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, entity.getZid());
        }
        if (entity.getLayoutId() == null) {
            statement.bindNull(14);
        } else {
            statement.bindString(14, entity.getLayoutId());
        }
        if (entity.getPlacementId() == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, entity.getPlacementId());
        }
        if (entity.getAuid() == null) {
            statement.bindNull(16);
        } else {
            statement.bindString(16, entity.getAuid());
        }
    }
}
