package analytics.sender

import android.content.Context
import app.analytics.dao.AnalyticsDaoImpl
import app.common.AppLogger
import app.network.send.CrashReporter
import com.appnext.nexdk.analytics.cache.roomdatabase.AnalyticsDatabase
import com.appnext.nexdk.analytics.cache.roomentity.AnalyticsEvent
import com.appnext.nexdk.data.network.reports.model.CrashReport
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.withLock

/**
 * DatabaseFlusher is responsible for flushing (sending) analytics events
 * stored in the local database.
 */
class DatabaseFlusher(
    private val context: Context,
    private val deferred: CompletableDeferred<Boolean>
) {
    /**
     * Shared with every DatabaseFlusher through FlushScope, so only one flush reads and deletes
     * events at a time and two flushes cannot send the same stored rows.
     */
    private val lock = FlushScope.mutex

    /**
     * Flushes all events from the local database and sends them through the SDK repository.
     * Each event is sent individually, and if the send is successful, the event is removed from the database.
     * If any error occurs during the process, an error event is logged and a crash report is sent.
     */
    suspend fun flush() {
        lock.withLock {
            try {
                // Retrieve the analytics database instance
                val database = AnalyticsDatabase.getDatabase(context)
                // The implementation type is needed because deleteEvent uses its database and
                // deletionAdapter; a dao of another type throws here and ends in the catch path.
                val dao = database?.eventDao() as AnalyticsDaoImpl?

                // Get all events from the database
                val events = dao?.getAllEvents()

                // If no events are found, complete the deferred with false (no errors)
                if (dao == null || events.isNullOrEmpty()) {
                    // The deferred tells whether anything failed: false here, true after a failed
                    // send or an exception. Once it is completed, later complete calls have no
                    // effect.
                    deferred.complete(false)
                } else {
                    // Initialize the EventSender and track any failures during event sending
                    val sender = EventSender()
                    var hadFailure = false

                    // Iterate through all events and attempt to send each event
                    for (event in events) {
                        val success = sender.send(event, context)

                        // If the send was successful, delete the event from the database
                        if (success) {
                            // Only sent events are deleted; a failed one stays stored for a later
                            // flush.
                            deleteEvent(dao, event)
                        } else {
                            hadFailure = true
                        }
                    }
                    // Complete the deferred with the result indicating if any failure occurred
                    deferred.complete(hadFailure)
                }
            } catch (e: Throwable) {
                // In case of any exception, log the error and send a crash report
                AppLogger.logError("InitIssue", e.toString())
                CrashReporter.sendReport(
                    CrashReport(
                        apiCall = "DBFlusher_flushDB",
                        exception = e.localizedMessage ?: e.toString()
                    )
                )
                // Complete the deferred with true to indicate an error occurred
                deferred.complete(true)
            }
        }
    }

    private fun deleteEvent(dao: AnalyticsDaoImpl, event: AnalyticsEvent) {
        dao.database.assertNotSuspendingTransaction()
        // endTransaction in finally commits only if setTransactionSuccessful ran; if handle
        // throws, the delete rolls back and the exception reaches the catch in flush.
        dao.database.beginTransaction()
        try {
            dao.deletionAdapter.handle(event)
            dao.database.setTransactionSuccessful()
        } finally {
            dao.database.endTransaction()
        }
    }
}
