/*
 * Tests the suggested-apps-wider loader and view. load() clears results and returns the single
 * callback, a data container or an error message. A container from the loader is then handed to
 * the view, which adds one CustomWebView configured for this ad unit.
 */
package com.appnext.adunits

import app.banner3.SuggestedApps
import app.customwebview.CustomWebView
import com.appnext.core.AppnextError
import com.appnext.nexdk.SdkTest
import com.appnext.suggestedappswider.AppnextSuggestedAppsWiderDataContainer
import com.appnext.suggestedappswider.AppnextSuggestedAppsWiderLoader
import com.appnext.suggestedappswider.AppnextSuggestedAppsWiderLoaderCallbacks
import com.appnext.suggestedappswider.AppnextSuggestedAppsWiderView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SuggestedAppsWiderTest : SdkTest() {

    private val results = mutableListOf<Any>()
    private val callbacks = object : AppnextSuggestedAppsWiderLoaderCallbacks {
        override fun onAdsLoadedSuccessfully(appnextSuggestedAppsWiderDataContainer: AppnextSuggestedAppsWiderDataContainer) {
            results.add(appnextSuggestedAppsWiderDataContainer)
        }
        override fun onAdsLoadedError(error: AppnextError) { results.add(error.errorMessage) }
    }

    private fun load(placementId: String): Any {
        results.clear()
        AppnextSuggestedAppsWiderLoader.loadAds(context, placementId, "pb", callbacks)
        await { results.isNotEmpty() }
        return results.single()
    }

    @Test
    fun loaderGivesTheEcpmAndTheViewShowsThePage() {
        initSdk()
        serveOffers(offer("com.a", ecpm = "1200"))

        val container = load("w1") as AppnextSuggestedAppsWiderDataContainer
        // The container's ECPM comes from the one served offer.
        assertEquals(1200f, container.ecpm.ecpm)
        assertEquals("com.a", container.ecpm.packageName)

        val view = attach(AppnextSuggestedAppsWiderView(context))
        // The view takes the loaded container rather than a placement id.
        view.load(container, Recorder())
        await { view.childCount == 1 }
        val page = view.getChildAt(0) as CustomWebView
        assertEquals(SuggestedApps, page.adUnitType)
        // This unit's page uses ad unit id 1202 with the loader's placement.
        assertEquals(1202, page.adUnitId)
        assertEquals("w1", page.placementId)
        // All eight radii default to 70 for this view.
        assertArrayEquals(FloatArray(8) { 70f }, page.cornerRadius, 0f)
        await { shadowOf(page.webView).lastLoadedUrl != null }
        assertEquals("https://appassets.androidplatform.net/assets/www/index.html", shadowOf(page.webView).lastLoadedUrl)
    }

    @Test
    fun loaderReportsErrors() {
        initSdk()
        online(false)
        assertEquals("Connection Error", load("w2"))
        online(true)
        // An answer with no apps at all gives No Ads.
        serveOffers()
        assertEquals("No Ads", load("w3"))
    }
}
