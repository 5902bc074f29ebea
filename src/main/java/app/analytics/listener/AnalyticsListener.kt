/*
 * Declares one callback receiving a context plus an analytics event's id, outcome, action and
 * related string fields.
 */
package app.analytics.listener

import android.content.Context

interface AnalyticsListener {
    fun logEvent(
        context: Context,
        eventId: String,
        answer: String,
        action: String,
        layoutId: String,
        failureReason: String,
        moduleType: String,
        apppackagenameinstall: String,
        auid: String
    )
}
