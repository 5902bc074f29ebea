/*
 * Tests native ad loading and the static impression and click senders. load() clears the shared
 * results, starts loadAds and returns the single callback result: a list of apps or an error
 * message. The second test loads ads first, because the send methods find impression and click
 * URLs only by banner id and placement among the offers that load cached.
 */
package com.appnext.adunits

import android.content.Intent
import com.appnext.adunits.nativeads.NativeAd
import com.appnext.core.AppnextError
import com.appnext.nexdk.SdkTest
import com.appnext.nexdk.callbacks.NativeAdCallback
import com.appnext.nexdk.domain.model.AppnextNativeApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class NativeAdTest : SdkTest() {

    /**
     * Filled by the callback; load clears it first so each call sees only its own result.
     */
    private val results = mutableListOf<Any>()
    private val callback = object : NativeAdCallback {
        override fun onNativeAdsReceivedSuccessful(ads: List<AppnextNativeApp>) { results.add(ads) }
        override fun onNativeAdsReceivedError(error: AppnextError) { results.add(error.errorMessage) }
    }

    private fun load(nativeAd: NativeAd, placementId: String): Any {
        results.clear()
        nativeAd.loadAds(context, placementId, callback)
        await { results.isNotEmpty() }
        // single() fails if more than one callback arrived.
        return results.single()
    }

    @Test
    fun loadAdsGivesTheFilteredAppsCappedByMaxResults() {
        initSdk()
        install("com.installed")
        serveOffers(offer("com.a"), offer("com.installed"), offer("com.b"), offer("com.c"))
        val nativeAd = NativeAd().apply { setMaxResults(2) }

        val ads = load(nativeAd, "n1") as List<*>

        // com.installed is filtered out and com.c is cut by the cap of 2, leaving com.a and com.b
        // in server order.
        assertEquals(listOf("com.a", "com.b"), ads.map { (it as AppnextNativeApp).androidPackage })
        assertEquals("T com.a", (ads[0] as AppnextNativeApp).title)
        val query = server.received("OfferSdkApi.aspx").single().query
        assertEquals(true, query.contains("id=n1") && query.contains("auid=1302"))
        // An empty placement id loads the stored one.
        assertEquals(ads, load(nativeAd, ""))

        online(false)
        assertEquals("Connection Error", load(nativeAd, "n2"))
    }

    @Test
    fun impressionAndClickFireTheCachedUrlsWithThePostbackOnce() {
        initSdk()
        install("com.e")
        // An https URL on the server's port, taken from after the last colon of server.url.
        val browserUrl = "https://127.0.0.1:${server.url.substringAfterLast(':')}/open?q=&layout="
        serveOffers(
            offer("com.a", bannerId = "b1"), offer("com.e", goal = "existing", bannerId = "b2", urlApp = browserUrl),
            config = "\"unique_request\":true"
        )
        serve("imp", "")
        serve("click", "")
        load(NativeAd().apply { setPostBack("pb") }, "n3")

        NativeAd.sendImpression("b1", "n3")
        await { server.received("/imp").isNotEmpty() }
        settle()
        // The empty q and layout in the offer's pixel URL are filled with the postback pb and the
        // unit name native.
        assertEquals("q=pb&layout=native", server.received("/imp").single().query)
        // The same URL goes out once; an id that is not cached sends nothing.
        NativeAd.sendImpressionList(listOf("b1", "unknown"), "n3")
        settle()
        // Still one impression: b1 was already sent and unknown has no cached URL.
        assertEquals(1, server.received("/imp").size)

        // A new app's click is sent; its store link needs Play services, absent here.
        NativeAd.sendClickAndOpen("b1", "n3")
        await { server.received("/click").isNotEmpty() }
        // The click URL gets the same postback and layout values.
        assertEquals("q=pb&layout=native", server.received("/click").single().query)
        assertNull(shadowOf(context).nextStartedActivity)

        // An existing app's https link opens in the browser.
        NativeAd.sendClickAndOpen("b2", "n3")
        val opened = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The existing app's link opens exactly as served, without the postback filled in.
        assertEquals(browserUrl, opened.dataString)
    }
}
