/*
 * Room deletion adapter that removes one analytics_events row, matching on the entity's id as the
 * only bound parameter.
 */
package app.analytics.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.appnext.nexdk.analytics.cache.roomentity.AnalyticsEvent;

public final class AnalyticsEventDeleteAdapter extends EntityDeletionOrUpdateAdapter<AnalyticsEvent> {

    public AnalyticsEventDeleteAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM `analytics_events` WHERE `id` = ?";
    }

    @Override
    public void bind(SupportSQLiteStatement statement, AnalyticsEvent entity) {
        // Index 1 is the single placeholder. No other field is bound, so only the id decides which
        // row is deleted.
        statement.bindLong(1, entity.getId());
    }
}
