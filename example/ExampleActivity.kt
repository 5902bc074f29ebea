/*
 * Builds one screen that stacks a banner view above a wider suggested-apps view, then starts four
 * independent requests: the banner's ads, the banner's eCPM, a list of native ads and the wider
 * unit's data. Every callback only appends one line to the shared log, so entries appear in the
 * order the SDK answers, not in the order of the calls. The wider view is created empty and is
 * filled only inside its loader's success callback.
 */
package example

import android.app.Activity
import android.os.Bundle
import android.widget.LinearLayout
import com.appnext.adunits.banner.BannerView
import com.appnext.adunits.nativeads.NativeAd
import com.appnext.core.AppnextError
import com.appnext.core.ECPM
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.callbacks.AdCallbacks
import com.appnext.nexdk.callbacks.NativeAdCallback
import com.appnext.nexdk.callbacks.OnECPMLoaded
import com.appnext.nexdk.domain.model.AppnextNativeApp
import com.appnext.suggestedappswider.AppnextSuggestedAppsWiderDataContainer
import com.appnext.suggestedappswider.AppnextSuggestedAppsWiderLoader
import com.appnext.suggestedappswider.AppnextSuggestedAppsWiderLoaderCallbacks
import com.appnext.suggestedappswider.AppnextSuggestedAppsWiderView

/**
 * The host app's part: it initializes the SDK, shows a banner and the wider unit, and asks for
 * native ads. What the SDK hands back is kept in [log].
 */
class ExampleActivity : Activity() {
    /**
     * Every callback appends here and nothing ever clears it; the test runner polls its size to
     * know when to stop waiting.
     */
    val log = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before any view or loader is created, so every request below starts against an
        // initialized SDK.
        AppnextSDK.getInstance().initialize(this)

        val banner = BannerView(this).apply { setPlacementId(PLACEMENT) }
        val wider = AppnextSuggestedAppsWiderView(this)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(banner)
            addView(wider)
        })

        // A successful banner adds two entries, one when the ads load and one when the view shows
        // them; clicks and impressions add more as they happen.
        banner.load(this, object : AdCallbacks {
            override fun onAdsLoadedSuccessfully() { log.add("banner: loaded") }
            override fun onAdsLoadedError(error: AppnextError) { log.add("banner error: $error") }
            override fun onViewLoadedSuccessfully() { log.add("banner: shown") }
            override fun onAdClicked(packageName: String) { log.add("banner click: $packageName") }
            override fun onAdImpressionReceived(packageName: String) { log.add("banner impression: $packageName") }
            override fun onViewError(error: AppnextError) { log.add("banner view error: $error") }
        })
        // This eCPM request is separate from the load above and answers through its own pair of
        // callbacks.
        banner.getECPM(object : OnECPMLoaded {
            override fun ecpm(ecpm: ECPM) { log.add("banner eCPM: $ecpm") }
            override fun error(error: String) { log.add("banner eCPM error: $error") }
        })
        NativeAd().loadAds(this, PLACEMENT, object : NativeAdCallback {
            override fun onNativeAdsReceivedSuccessful(ads: List<AppnextNativeApp>) {
                // The whole list becomes one entry, each ad written as its title followed by its
                // package in brackets.
                log.add("native ads: " + ads.map { "${it.title} (${it.androidPackage})" })
            }
            override fun onNativeAdsReceivedError(error: AppnextError) { log.add("native error: $error") }
        })
        // The null third argument is passed through as it is; on success the view is given the
        // same data container whose eCPM was just logged.
        AppnextSuggestedAppsWiderLoader.loadAds(this, PLACEMENT, null, object : AppnextSuggestedAppsWiderLoaderCallbacks {
            override fun onAdsLoadedSuccessfully(appnextSuggestedAppsWiderDataContainer: AppnextSuggestedAppsWiderDataContainer) {
                log.add("wider eCPM: ${appnextSuggestedAppsWiderDataContainer.ecpm}")
                wider.load(appnextSuggestedAppsWiderDataContainer, null)
            }
            override fun onAdsLoadedError(error: AppnextError) { log.add("wider error: $error") }
        })
    }

    companion object {
        /**
         * One placement id is shared by all four requests.
         */
        const val PLACEMENT = "example-placement"
    }
}
