/*
 * Wraps logcat calls so output appears only when Flags.SHOW_LOGS is set, and otherwise each method
 * returns without effect. It also keeps an in-memory event timeline and writes long messages in
 * chunks on a background coroutine.
 */
package app.common

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object AppLogger {

    @JvmStatic
    fun logDebug(tag: String, data: String) {
        if (Flags.SHOW_LOGS) Log.d(tag, data)
    }

    fun logInfo(tag: String, message: String) {
        if (Flags.SHOW_LOGS) Log.i(tag, message)
    }

    @JvmStatic
    fun logError(tag: String, data: String) {
        if (Flags.SHOW_LOGS) Log.e(tag, data)
    }

    /**
     * Entries are (event name, timestamp in ms, ms since the previous recorded event).
     */
    val events = CopyOnWriteArrayList<Triple<String, Long, Long>>()
    /**
     * Read and overwritten by recordEvent to compute each gap.
     */
    var lastEventTime = 0L

    // Records the event with its timestamp and the time elapsed since the previous event
    @JvmStatic
    fun recordEvent(event: String) {
        try {
            if(Flags.SHOW_LOGS) {
                val now = System.currentTimeMillis()
                events.add(Triple(event, now, now - lastEventTime))
                lastEventTime = now
            }
        } catch (error: Exception) {
            logError("AppLogger ERROR", error.message.toString())
        }
    }

    fun logAsync(tag: String, message: String) {
        try {
            if(!Flags.SHOW_LOGS) return
            // Fire-and-forget: the caller returns before anything is logged.
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    // Long messages are logged in chunks of 2000 characters
                    if (message.length > 2000) {
                        // E.g. 4500 characters gives chunkCount 2, so the chunks are 0–2000,
                        // 2000–4000, then the tail from 4000.
                        val chunkCount = message.length / 2000
                        for (i in 0..chunkCount) {
                            val max = 2000 * (i + 1)
                            if (max >= message.length) {
                                logDebug(tag, message.substring(2000 * i))
                            } else {
                                logDebug(tag, message.substring(2000 * i, max))
                            }
                        }
                    } else {
                        logDebug(tag, message)
                    }
                } catch (error: Throwable) {
                    // Failures inside the coroutine are logged here rather than propagating to the
                    // GlobalScope handler.
                    logError(tag, error.toString())
                }
            }
        } catch (error: Throwable) {
            Log.e(tag, error.toString())
        }
    }
}
