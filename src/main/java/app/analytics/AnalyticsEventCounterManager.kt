/*
 * Exposes a single shared object that callers synchronize on for counter updates.
 */
package app.analytics

/**
 * Guards the read, increment and save of the event counter.
 */
object AnalyticsEventCounterManager {
    val lock = Any()
}
