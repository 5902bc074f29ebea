package analytics.sender

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.sync.Mutex

/**
 * FlushScope is an object that contains the shared resources
 * for flushing events from the local database.
 *
 * This object provides:
 * - A Mutex (mutex) to ensure that only one coroutine can access
 *   or modify shared resources at a time.
 * - A CoroutineScope (scope) for launching asynchronous tasks,
 *   running on the IO dispatcher.
 * - A SupervisorJob as parent job, so that child jobs launched
 *   in the scope are independent and their failure does not affect
 *   other coroutines.
 */
object FlushScope {

    // Mutex to ensure thread safety for accessing shared resources
    val mutex = Mutex()

    /**
     * As a single object, this scope and its SupervisorJob are shared by all callers, and a
     * failing child does not cancel the others.
     */
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
}
