/*
 * Tests three config-driven features: updating the web page bundle from update_info, computing
 * gender parameters from installed apps, and reporting filtered banner ids to /bns. The update
 * tests share offerPage. It serves a zipped bundle and lets one start fetch the config that names
 * it. It then restarts the SDK so that the update sequence runs. The gender and BNS tests load
 * native ads several times in a row. Each load makes one offers request, so the request count and
 * order on the server show what each load sent.
 */
package app

import com.appnext.adunits.banner.BannerView
import com.appnext.adunits.nativeads.NativeAd
import com.appnext.core.AppnextError
import com.appnext.nexdk.SdkTest
import com.appnext.nexdk.callbacks.NativeAdCallback
import com.appnext.nexdk.domain.model.AppnextNativeApp
import app.customwebview.CustomWebView
import app.update.ZipUpdater
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The web page update, the gender parameters and the BNS request. */
class UpdateGenderBnsTest : SdkTest() {

    /**
     * Waits for either callback, so callers go on whether the load found ads or failed; only the
     * requests it causes matter here.
     */
    private fun loadNative(placementId: String) {
        var done = false
        NativeAd().loadAds(context, placementId, object : NativeAdCallback {
            override fun onNativeAdsReceivedSuccessful(ads: List<AppnextNativeApp>) { done = true }
            override fun onNativeAdsReceivedError(error: AppnextError) { done = true }
        })
        await { done }
    }

    /** Serves a page bundle as page.zip and gives its bytes. */
    private fun servePage() = ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use {
            // The single entry www/index.html is extracted as www/1.0.90/index.html under
            // filesDir, so the offered version becomes a directory level.
            it.putNextEntry(ZipEntry("www/index.html"))
            it.write("<html>1.0.90</html>".toByteArray())
        }
    }.toByteArray().also { File(data, "page.zip").writeBytes(it) }

    /**
     * BigInteger with signum 1 reads the digest as a positive number, and %032x pads it to exactly
     * 32 hex digits, so a digest starting with byte 0x0a keeps its leading 0.
     */
    private fun md5(bytes: ByteArray) = String.format("%032x", BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)))

    /** Serves a page bundle and an update_info that offers it with the given md5. */
    private fun offerPage(md5: (ByteArray) -> String) {
        val zip = servePage()
        // update_info gives the version, whatever the md5 lambda returns for these exact zip
        // bytes, and the bundle's URL on the server; the loadNative below makes the offers request
        // that brings this config.
        serveOffers(offer("com.a"), config = "\"update_info\":{\"zip_version\":\"1.0.90\",\"md5\":\"${md5(zip)}\",\"zip_url\":\"${server.url}/page.zip\"}")
        initSdk()
        loadNative("n")
        // The next start runs the update sequence with the saved config.
        resetSdk()
        initSdk()
    }

    @Test
    fun newerPageIsDownloadedCheckedUnzippedAndLoaded() {
        offerPage { md5(it) }

        // The recorded last downloaded version turning to 1.0.90 marks the update as done.
        await { prefs("zip_version_prefs").getString("last_downloaded_zip_version", "") == "1.0.90" }
        assertEquals("<html>1.0.90</html>", File(context.filesDir, "www/1.0.90/index.html").readText())

        val banner = attach(BannerView(context)).apply { setPlacementId("p") }
        banner.load(context, Recorder())
        await { banner.childCount == 1 }
        val page = banner.getChildAt(0) as CustomWebView
        await { shadowOf(page.webView).lastLoadedUrl != null }
        // A downloaded bundle loads from the downloaded/ path of the WebViewAssetLoader domain,
        // where the packaged page loads from assets/.
        assertEquals("https://appassets.androidplatform.net/downloaded/www/1.0.90/index.html", shadowOf(page.webView).lastLoadedUrl)
    }

    @Test
    fun pageWithTheWrongMd5IsNotStored() {
        // A digest that does not match the zip bytes makes the check reject the bundle.
        offerPage { "0".repeat(32) }

        // The request for page.zip shows the download ran; settle then gives the check time to
        // finish before the asserts.
        await { server.received("/page.zip").isNotEmpty() }
        settle()
        assertFalse(File(context.filesDir, "www/1.0.90").exists())
        // The recorded version stays 1.0.88 instead of moving to 1.0.90.
        assertEquals("1.0.88", sdk.sdkRepository.sdkVersionManager.getLastDownloadedZipVersion())
    }

    @Test
    fun pageDownloadedBeforeInitializeIsNotTakenAsInstalled() {
        val zip = servePage()
        // The SDK is never initialized here, and downloadAndExtract fails even with the correct
        // digest; runCatching around runBlocking turns the thrown exception into a result to
        // assert on.
        val failure = runCatching { runBlocking { ZipUpdater(context).downloadAndExtract("${server.url}/page.zip", "1.0.90", context, md5(zip)) } }
        assertTrue(failure.isFailure)
        assertFalse(File(context.filesDir, "www/1.0.90").exists())
    }

    @Test
    fun genderParamsAreComputedCachedAndSentWithTheOffersRequest() {
        initSdk()
        install("com.m")
        install("com.f")
        serve("gender.json", """[{"packageName":"com.m","male":"0.8","female":"0.2","categoryId":"5"},
            {"packageName":"com.f","male":"0.1","female":"0.9","categoryId":"5"},
            {"packageName":"com.absent","male":"1","female":"0","categoryId":"7"}]""")
        // dlEnable and dlurl point the SDK at the gender list on the server.
        serveOffers(offer("com.a"), config = "\"dlEnable\":true,\"dlurl\":\"${server.url}/gender.json\",\"n_clusters\":1")

        loadNative("g1")
        loadNative("g2")
        loadNative("g3")

        // Three loads fetch gender.json once, so the list is cached after the first fetch.
        assertEquals(1, server.received("/gender.json").size)
        val queries = server.received("OfferSdkApi.aspx").map { it.query }
        // The second offers request still has no gender parameters; only the third carries them.
        assertFalse(queries[1].contains("gms="))
        // Worked example: installed com.m (male 0.8, female 0.2) and com.f (0.1, 0.9) give gms
        // 0.8+0.1=0.90, gfs 0.2+0.9=1.10 and g_cnt 2, while com.absent is not installed and adds
        // nothing. mcn holds category 5 and 2, percent-encoded twice (%25 encodes %, %2C a comma).
        listOf("gms=0.90", "gfs=1.10", "g_cnt=2", "mcn=5%252C2").forEach { assertTrue(queries[2], queries[2].contains(it)) }
    }

    @Test
    fun filteredBannerIdsGoToBnsOnce() {
        initSdk()
        install("com.installed")
        // com.installed is installed, so its offer is filtered out and its bannerId bi is
        // reported; unique_request limits each report to one send.
        serveOffers(offer("com.a"), offer("com.installed", bannerId = "bi"), config = "\"bns\":true,\"unique_request\":true")

        loadNative("b")
        await { server.received("/bns").isNotEmpty() }
        settle()
        // Loading the same placement again must not report bi a second time.
        loadNative("b")
        settle()

        // single() fails if a second /bns request came; aid is the zeros advertising id.
        assertEquals("aid=00000000-0000-0000-0000-000000000000&bids=bi", server.received("/bns").single().query)
    }
}
