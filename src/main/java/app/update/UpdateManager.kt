/*
 * Bundles the update checker, the zip updater and an IO scope with a SupervisorJob, which
 * UpdateSequence uses for background crash reports.
 */
package app.update

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class UpdateManager(val context: Context) {
    val checker = UpdateChecker(context)
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    val downloader = ZipUpdater(context)
}
