/*
 * Shared handles: an IO scope whose SupervisorJob keeps one failed child from cancelling the
 * others, a Mutex, and parser and loader references.
 */
package ads.loader

import app.json.JsonParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.sync.Mutex

object LoaderScope {
    val loader = AdLoader
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    val lock = Mutex()
    val jsonMapper = JsonParser
}
