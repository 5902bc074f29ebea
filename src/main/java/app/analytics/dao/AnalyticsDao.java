/*
 * Reads every stored analytics event as a list and inserts single events.
 */
package app.analytics.dao;

import com.appnext.nexdk.analytics.cache.roomentity.AnalyticsEvent;

import java.util.ArrayList;

public interface AnalyticsDao {
    ArrayList<AnalyticsEvent> getAllEvents();

    void insert(AnalyticsEvent event);
}
