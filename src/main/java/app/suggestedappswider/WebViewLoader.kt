package app.suggestedappswider

import app.ads.AdListener
import app.ads.SemaphoreGate
import app.banner3.SuggestedApps
import com.appnext.suggestedappswider.AppnextSuggestedAppsWiderView

internal class WebViewLoader(
    private val view: AppnextSuggestedAppsWiderView,
    private val callback: AdListener?
) {
    suspend fun load() {
        // Loads with the same placement id and SuggestedApps.id share one semaphore.
        val key = AppnextSuggestedAppsWiderView.placementId + "_" + SuggestedApps.id
        if (!SemaphoreGate.acquireWithTimeout(key, 150L)) {
            // Timed out waiting: free a stuck permit so the load can go on
            try {
                SemaphoreGate.semaphores[key]?.let { sem ->
                    if (sem.availablePermits == 0) sem.release()
                }
            } catch (_: Exception) {
            }
        }
        // Always runs, whether or not a permit was obtained within 150 ms.
        view.loadWebView(callback)
    }
}
