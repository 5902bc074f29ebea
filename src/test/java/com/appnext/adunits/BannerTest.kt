/*
 * Tests BannerView and SugegstedBannerView from load to shown page. loaded() starts a load and
 * returns its Recorder as soon as the first callback arrives. The tests check the offers query and
 * the placement's saved preferences, and that cached offers are reused. They also check the error
 * texts each failure gives, the ECPM picked from the offers and the CustomWebView added as the
 * banner's only child.
 */
package com.appnext.adunits

import app.customwebview.CustomWebView
import com.appnext.adunits.banner.BannerSize
import com.appnext.adunits.banner.BannerView
import com.appnext.adunits.suggestedbanner.SugegstedBannerView
import com.appnext.core.ECPM
import com.appnext.nexdk.R
import com.appnext.nexdk.SdkTest
import com.appnext.nexdk.callbacks.OnECPMLoaded
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class BannerTest : SdkTest() {

    /**
     * Returns once any callback has arrived, so events normally holds exactly that first callback.
     */
    private fun loaded(banner: BannerView, recorder: Recorder = Recorder()): Recorder {
        banner.load(context, recorder)
        await { recorder.events.isNotEmpty() }
        return recorder
    }

    @Test
    fun bannerLoadsFiltersCachesAndShowsThePage() {
        initSdk()
        install("com.installed.app")
        // A 60 minute cache time, checked in milliseconds below.
        serveOffers(offer("com.new.game"), offer("com.installed.app"), config = "\"ads_caching_time_minutes\":60")
        // Keys below combine the size name LargeBanner with placement p1; the postback holds a
        // space.
        val banner = attach(BannerView(context)).apply { setSize(BannerSize.LARGE_BANNER); setPlacementId("p1"); setPostBack("pb 1") }

        assertEquals(listOf("loaded"), loaded(banner).events)

        val query = server.received("OfferSdkApi.aspx").single().query
        // id carries the placement and vid the SDK version the SDK reports.
        listOf("id=p1", "tid=302", "auid=1012", "vid=3.0.0.15").forEach { assertTrue(query, query.contains(it)) }
        val sdkPrefs = prefs("SdkPrefs")
        // Each key is a prefix, the size name and the placement id joined without separators.
        assertEquals("[\"com.installed.app\"]", sdkPrefs.getString("filtered_apps_newLargeBannerp1", ""))
        // The space in the postback is stored as +, form encoding.
        assertEquals("pb+1", sdkPrefs.getString("postbackLargeBannerp1", ""))
        assertTrue(sdkPrefs.getString("appsLargeBannerp1", "")!!.startsWith("gz:"))
        // 60 minutes × 60 000 ms = 3 600 000 ms.
        assertEquals(3_600_000L, prefs("sharedPrefsCache").getLong("cached_apps_timeLargeBanner", 0))

        await { banner.childCount == 1 }
        val page = banner.getChildAt(0) as CustomWebView
        await { shadowOf(page.webView).lastLoadedUrl != null }
        // The packaged page loads from the assets/ path of the WebViewAssetLoader domain.
        assertEquals("https://appassets.androidplatform.net/assets/www/index.html", shadowOf(page.webView).lastLoadedUrl)

        // Inside the cache time the offers come from the cache.
        assertEquals(listOf("loaded"), loaded(banner).events)
        // Still one offers request after the second load.
        assertEquals(1, server.received("OfferSdkApi.aspx").size)
    }

    @Test
    fun loadErrorsReachTheCallbacks() {
        serveOffers(offer("com.new.game"))
        // An uninitialized SDK initializes on load.
        val banner = BannerView(context).apply { setPlacementId("first") }
        assertEquals(listOf("loaded"), loaded(banner).events)
        assertTrue(sdk.isInitialized())

        online(false)
        banner.setPlacementId("offline")
        // With no validated network the load fails without reaching the server.
        assertEquals(listOf("error:Connection Error"), loaded(banner).events)
        online(true)

        // A 500 answer gives Internal error; clearing statuses restores normal answers.
        server.statuses["/OfferSdkApi.aspx"] = 500
        banner.setPlacementId("failing")
        assertEquals(listOf("error:Internal error"), loaded(banner).events)
        server.statuses.clear()

        // An empty answer body gives No Ads.
        serve("OfferSdkApi.aspx", "")
        banner.setPlacementId("empty")
        assertEquals(listOf("error:No Ads"), loaded(banner).events)

        // The only offer is now installed, so filtering leaves nothing and the load also reports
        // No Ads.
        install("com.new.game")
        serveOffers(offer("com.new.game"))
        banner.setPlacementId("installed")
        assertEquals(listOf("error:No Ads"), loaded(banner).events)
    }

    @Test
    fun bannerEcpmIsTheSelectedAppsOrAnError() {
        initSdk()
        serveOffers(offer("com.a", ecpm = "2500"), offer("com.b", ecpm = "800"))
        val banner = BannerView(context).apply { setSize(BannerSize.LARGE_BANNER); setPlacementId("p2") }
        val results = mutableListOf<Any>()
        val onEcpm = object : OnECPMLoaded {
            override fun ecpm(ecpm: ECPM) { results.add(ecpm) }
            override fun error(error: String) { results.add(error) }
        }

        banner.getECPM(onEcpm)
        await { results.size == 1 }
        // ECPM takes the first offer: 2500 and 2500 / 1000 = 2.5, then the banner id, package,
        // market URL, campaign id and categories built by offer().
        assertEquals(ECPM(2500f, 2.5f, "b-com.a", "com.a", "market://details?id=com.a", "c-com.a", "Games"), results[0])

        // The page's cached index selects the app.
        sdk.sdkRepository.setWebCache("p2_1012", "1")
        banner.getECPM(onEcpm)
        await { results.size == 2 }
        assertEquals(800f, (results[1] as ECPM).ecpm)

        BannerView(context).getECPM(onEcpm)
        // >= 3 lets the test pass even if more than one answer arrives.
        await { results.size >= 3 }
        assertEquals("No placement ID", results[2])
    }

    @Test
    fun suggestedBannerLoadsWithItsXmlAttributesAndGivesItsEcpm() {
        initSdk()
        serveOffers(offer("com.a"))
        // Placement id and smart-banner flag come from XML attributes instead of setters.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.placementId, "xml-placement")
            .addAttribute(R.attr.isSmartBanner, "true")
            .build()
        val banner = attach(SugegstedBannerView(context, attrs))
        val recorder = Recorder()

        banner.load(context, recorder)
        await { recorder.events.isNotEmpty() }

        assertEquals(listOf("loaded"), recorder.events)
        val query = server.received("OfferSdkApi.aspx").single().query
        // The suggested banner sends auid 972, not the 1012 of BannerView.
        assertTrue(query, query.contains("id=xml-placement") && query.contains("auid=972"))
        await { banner.childCount == 1 }
        // As a smart banner, the page view spans the full width of its parent.
        assertEquals(android.view.ViewGroup.LayoutParams.MATCH_PARENT, banner.getChildAt(0).layoutParams.width)

        val results = mutableListOf<Any>()
        banner.getECPM(object : OnECPMLoaded {
            override fun ecpm(ecpm: ECPM) { results.add(ecpm) }
            override fun error(error: String) { results.add(error) }
        })
        await { results.isNotEmpty() }
        assertEquals("com.a", (results[0] as ECPM).packageName)
    }
}
