package suggestedbanner

import app.ads.SemaphoreGate
import com.appnext.nexdk.callbacks.AdCallbacks

internal class WebViewLoadJob(
    private val key: String,
    private val controller: SuggestedBannerViewBase,
    private val callbacks: AdCallbacks?
) {

    suspend fun load() {
        // Waits up to 150 ms for the key's permit; loadWebView runs either way.
        if (!SemaphoreGate.acquireWithTimeout(key, 150L)) {
            // Timed out waiting: free a stuck permit so the load can go on
            try {
                SemaphoreGate.semaphores[key]?.let { s -> if (s.availablePermits == 0) s.release() }
            } catch (_: Exception) {
            }
        }
        controller.loadWebView(callbacks)
    }
}
