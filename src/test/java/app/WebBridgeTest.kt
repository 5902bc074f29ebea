/*
 * Calls the two JavaScript interfaces of a suggested-apps banner page directly, as the page's
 * script would. page() builds the shared setup: an initialized SDK, one new and one installed
 * offer, and a banner whose CustomWebView has been added as its only child. android() takes the
 * AndroidInterface object registered on that web view from its Robolectric shadow. Each test calls
 * bridge methods and checks the view's fields, saved preferences, started activities and requests
 * reaching the server. Two web view clients are also driven with the hand-built request and error
 * objects at the end of the class.
 */
package app

import android.content.Intent
import android.view.View
import android.webkit.WebView
import app.ads.SemaphoreGate
import app.customwebview.CustomWebView
import app.customwebview.MarketRedirectWebViewClient
import app.customwebview.UrlInterceptWebViewClient
import app.suggestedappswider.JsBridge
import app.web.AdWebInterface
import com.appnext.adunits.suggestedbanner.SugegstedBannerView
import com.appnext.nexdk.R
import com.appnext.nexdk.SdkTest
import java.net.URLDecoder
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The page's bridge, driven as the page in the web view calls it. */
class WebBridgeTest : SdkTest() {

    /**
     * Collects every banner callback in order, so a test can check the whole sequence of load,
     * view and page events.
     */
    private val recorder = Recorder()

    private fun page(config: String = ""): CustomWebView {
        initSdk()
        install("com.installed")
        // com.installed is both offered and installed, so the page data lists it under installed.
        serveOffers(offer("com.a"), offer("com.installed"), config = config)
        val banner = attach(SugegstedBannerView(context)).apply { setPlacementId("w"); setPostBack("pb") }
        banner.load(context, recorder)
        // The load callback comes first; the page view is added after it.
        await { recorder.events.isNotEmpty() }
        await { banner.childCount == 1 }
        return banner.getChildAt(0) as CustomWebView
    }

    /**
     * The cast fails if the object registered under AndroidInterface is not an AdWebInterface.
     */
    private fun CustomWebView.android() = shadowOf(webView).getJavascriptInterface("AndroidInterface") as AdWebInterface

    @Test
    fun pageReadsItsDataAndTheViewFollowsIt() {
        val page = page()
        val android = page.android()

        val data = JSONObject(android.getData())
        // original holds the offers answer with both apps, including the installed one; the page
        // gets installed packages separately.
        assertEquals(JSONObject(data.getString("original")).getJSONArray("apps").length(), 2)
        assertEquals("[\"com.installed\"]", data.getString("installed"))
        assertEquals("SuggestedAppsBanner", data.getString("adUnit"))
        // The uid is the placement id w joined by an underscore to 972, the auid the suggested
        // banner sends.
        assertEquals("w_972", data.getString("uid"))
        assertEquals("pb", data.getString("postback"))
        assertEquals(data.getString("original"), android.getOriginalJson())
        assertEquals("[\"com.installed\"]", android.getInstalledPackages())
        assertEquals("SuggestedAppsBanner", android.getAdUnit())

        // The page view stays invisible until the page reports it has rendered.
        assertEquals(View.INVISIBLE, page.visibility)
        android.onViewRendered("apps: 1")
        await { page.visibility == View.VISIBLE }
        android.setLayoutCorners(1, 2, 3, 4)
        // Each corner value appears twice, as its x and y radius, giving the eight floats of
        // Android's rounded-rect radii: 1,2,3,4 becomes 1,1,2,2,3,3,4,4.
        assertArrayEquals(floatArrayOf(1f, 1f, 2f, 2f, 3f, 3f, 4f, 4f), page.cornerRadius, 0f)
        android.setLayoutId("layout-7")
        assertEquals("layout-7", page.layoutId)
        // The web cache is keyed by the uid, the same key a later load can read.
        android.setWebCache("w_972", "1")
        assertEquals("1", android.getWebCache("w_972"))
        assertFalse(android.darkTheme())
        // darkTheme follows the current night qualifier on each call, so changing qualifiers flips
        // the answer.
        RuntimeEnvironment.setQualifiers("+night")
        assertTrue(android.darkTheme())

        // The second interface, registered as SuggestedApps, forwards page events to the host's
        // callbacks.
        val sdkBridge = shadowOf(page.webView).getJavascriptInterface("SuggestedApps") as JsBridge
        sdkBridge.onViewLoadedSuccessfully()
        sdkBridge.onAdImpressionReceived("com.a")
        sdkBridge.onAdClicked("com.a")
        sdkBridge.onViewError("broken")
        // The first entry, loaded, comes from the load itself; the others follow the bridge calls
        // in order.
        assertEquals(listOf("loaded", "viewLoaded", "impression:com.a", "clicked:com.a", "viewError:broken"), recorder.events)
    }

    @Test
    fun loadSuccessRecordsTheWorkingVersionAndReleasesThePermit() {
        val page = page("\"report_analytics\":true")
        val android = page.android()
        // The permit is keyed by placement id and ad unit name; during the load its only permit is
        // taken.
        val permit = SemaphoreGate.semaphores["w_SuggestedAppsBanner"]!!
        assertEquals(0, permit.availablePermits)

        // A successful render releases the permit, saves the page's webVersion as the last working
        // version and asks the page for its version through getReactAppVersion.
        android.loadSuccess(true)
        await { permit.availablePermits == 1 }
        assertEquals(page.webVersion, prefs("zip_version_prefs").getString("last_working_zip_version", ""))
        assertEquals("javascript: getReactAppVersion()", shadowOf(page.webView).lastEvaluatedJavascript)

        // A failed render and the page's own events are reported to analytics.
        android.loadSuccess(false)
        android.reportTechnical("page_event", "yes", "action")
        // report_analytics in the config turns on posting, so both events reach /analytics.
        await { server.received("/analytics").size == 2 }
        // Bodies are form-encoded, so they are decoded before matching.
        val events = server.received("/analytics").map { URLDecoder.decode(it.body, "UTF-8") }
        assertTrue(events.any { it.contains("event=ad_webview_rendering_failure") })
        assertTrue(events.any { it.contains("event=page_event") && it.contains("answer=yes") })
    }

    @Test
    fun linksOpenAsThePageAsks() {
        val page = page("\"resolve_timeout\":60000")
        val android = page.android()
        val started = shadowOf(context)

        // A plain http link is refused; only https opens in the browser.
        android.openInBrowser("http://127.0.0.1/plain")
        assertNull(started.nextStartedActivity)
        android.openInBrowser("https://127.0.0.1/secure")
        assertEquals("https://127.0.0.1/secure", started.nextStartedActivity.dataString)
        // Without Play services a deep link opens nothing.
        android.openDeepLink("market://details?id=com.a")
        assertNull(started.nextStartedActivity)
        // Only the ad server's own https hosts are fetched.
        android.get("${server.url}/imp")
        settle()
        assertTrue(server.received("/imp").isEmpty())

        // The landing URL loads in the hidden web view, which also starts the redirect timer and
        // keeps the app's package for later.
        android.openInWebView("${server.url}/landing", "com.a", "new")
        val hidden = page.findViewById<WebView>(R.id.hidden_webView)!!
        await { shadowOf(hidden).lastLoadedUrl != null }
        assertEquals("${server.url}/landing", shadowOf(hidden).lastLoadedUrl)
        assertTrue(shadowOf(hidden).webViewClient is MarketRedirectWebViewClient)
        assertNotNull(page.redirectTimer)
        assertEquals("com.a", page.appPackage)

        // The redirect to the store opens it; a web link loads in the hidden view.
        val redirect = shadowOf(hidden).webViewClient as MarketRedirectWebViewClient
        assertTrue(redirect.shouldOverrideUrlLoading(hidden, request("market://details?id=com.a")))
        assertEquals("market://details?id=com.a", started.nextStartedActivity.dataString)
        // Returning false leaves the web link to the hidden web view, and no activity starts.
        assertFalse(redirect.shouldOverrideUrlLoading(hidden, request("https://127.0.0.1/next")))
        assertNull(started.nextStartedActivity)

        // A failed image opens nothing; a failed page opens the app's market listing.
        redirect.onReceivedError(hidden, request("https://127.0.0.1/pixel.png", mainFrame = false), failed)
        assertNull(started.nextStartedActivity)
        redirect.onReceivedError(hidden, request("https://127.0.0.1/next"), failed)
        assertEquals("market://details?id=com.a", started.nextStartedActivity.dataString)
    }

    @Test
    fun pageClientServesAssetsAndSendsOtherLinksOut() {
        val page = page()
        val client = shadowOf(page.webView).webViewClient as UrlInterceptWebViewClient

        // Requests on the asset domain are answered from packaged assets; the packaged index.html
        // contains getReactAppVersion.
        val asset = client.shouldInterceptRequest(page.webView, request("https://appassets.androidplatform.net/assets/www/index.html"))
        assertTrue(asset!!.data.readBytes().toString(Charsets.UTF_8).contains("getReactAppVersion"))
        // The asset URL stays in the page (false); the market link is taken over (true) and
        // started as ACTION_VIEW.
        assertFalse(client.shouldOverrideUrlLoading(page.webView, request("https://appassets.androidplatform.net/assets/www/index.html")))
        assertTrue(client.shouldOverrideUrlLoading(page.webView, request("market://details?id=com.a")))
        assertEquals(Intent.ACTION_VIEW, shadowOf(context).nextStartedActivity.action)
    }

    /**
     * A host lookup failure, used for both onReceivedError calls.
     */
    private val failed = object : android.webkit.WebResourceError() {
        override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
        override fun getDescription() = "failed"
    }

    /**
     * A GET with a user gesture, never a redirect, for the main frame unless mainFrame is false.
     */
    private fun request(url: String, mainFrame: Boolean = true) = object : android.webkit.WebResourceRequest {
        override fun getUrl() = android.net.Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
