/*
 * Hosts an ad page in a WebView inside a FrameLayout that clips its drawing to a rounded
 * rectangle. Construction inflates the layout, hides the view and attaches WebView clients. When
 * the SDK singleton is initialized, it also registers two JavaScript bridges and launches two
 * collector jobs on a main-thread scope that onDetachedFromWindow cancels. loadAd chooses between
 * the bundled page under /assets/ and a newer downloaded copy under /downloaded/, both served by
 * assetLoader, and posts the load to the WebView's queue. Companion helpers route URLs the page
 * navigates to, open external links in a browser and choose software rendering for some hardware.
 */
package app.customwebview

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.webkit.WebViewAssetLoader
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.R
import com.appnext.nexdk.callbacks.AdViewCallbacks
import app.ads.AdListener
import app.banner3.BannerType
import app.banner3.None
import app.common.AppLogger
import app.common.Flags
import app.crashreport.GetAppsSentToWebViewCacheRetryCrashReporter
import app.update.SdkVersionManager
import app.update.VersionUtils
import app.web.AdWebInterface
import app.web.UrlLauncher
import app.suggestedappswider.JsBridge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * A non-null callbacks value is cast to AdViewCallbacks for the SuggestedApps bridge, so it must
 * be that type; otherwise the cast throws inside init and is handled by its catch.
 */
class CustomWebView(context: Context, private val callbacks: AdListener?) :
    FrameLayout(context, null, 0) {
    private val job = Job()
    /**
     * Coroutines run on the main thread and are children of job, so cancelling job stops the
     * collectors and any pending crash reports started from this scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)
    internal lateinit var webView: WebView
    internal val versionProvider = SdkVersionManager(context)
    /**
     * Taken from the last downloaded bundle at construction; loadAd overwrites it only when it
     * actually picks the downloaded bundle.
     */
    var webVersion: String = versionProvider.getLastDownloadedZipVersion()
     var campaignGoal = ""
     var appPackage = ""
     var pageUrl = ""
     @JvmField
     var errorDescription = ""
    /**
     * shouldOverrideUrl cancels this timer whenever it hands a non-http URL outside the WebView,
     * which stops the store fallback in onFinish.
     */
    var redirectTimer: RedirectTimer? = null
    /**
     * Eight values, an x and a y radius per corner, in the order addRoundRect expects; they take
     * effect on the next onSizeChanged or through setCornerRadii.
     */
    var cornerRadius = floatArrayOf(
        0f, 0f,    // Top-left corner (x, y)
        70f, 70f,  // Top-right corner (x, y)
        0f, 0f,    // Bottom-right corner (x, y)
        70f, 70f   // Bottom-left corner (x, y)
    )
    var  layoutId = ""
    var adUnitType: BannerType = None
    var adUnitId = 0
    var smartBanner = false
    var placementId = ""
    /**
     * Rebuilt from cornerRadius whenever the size or the radii change; onDraw clips the canvas to
     * it.
     */
    private val clipPath = Path()
    private val clipPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.RED
        style = Paint.Style.FILL
    }


    /**
     * Maps the two URL forms loadAd builds: /assets/ is served from the APK assets, and
     * /downloaded/ from files under filesDir.
     */
    internal val assetLoader = WebViewAssetLoader.Builder()
        .addPathHandler("/assets/", WebViewAssetLoader.AssetsPathHandler(context))
        .addPathHandler("/downloaded/", WebViewAssetLoader.InternalStoragePathHandler(context, context.filesDir))
        .build()

    init {
        try {
            AppLogger.recordEvent("before init")
            LayoutInflater.from(context).inflate(R.layout.custom_webview_layout, this, true)
            // Starts hidden with a transparent background, so the rounded clip shows whatever lies
            // behind it.
            visibility = INVISIBLE
            setBackgroundColor(Color.TRANSPARENT)
            // A missing view id throws here and lands in the catch below, which leaves webView
            // unassigned, so any later read of it throws.
            webView = findViewById<WebView>(R.id.webView)!!

            // This only logs. When the SDK is not initialized, the bridges and collectors below
            // are skipped, but setupWebView still runs.
            if (!AppnextSDK.getInstance().isInitialized())
                AppLogger.logError("Appnext", "SDK not Initilized init")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (Flags.SHOW_LOGS)
                    WebView.setWebContentsDebuggingEnabled(true)
            }
            webView.webViewClient = createWebViewClient()
            if (AppnextSDK.getInstance().isInitialized())
            {
                val adWebInterface = AdWebInterface(context, AppnextSDK.getInstance().sdkRepository.baseApi)
                adWebInterface.setHost(this)
                // Page scripts reach adWebInterface as AndroidInterface; setHost hands it this
                // view.
                webView.addJavascriptInterface(adWebInterface, "AndroidInterface")
                if (callbacks != null)
                    webView.addJavascriptInterface(JsBridge(callbacks as AdViewCallbacks), "SuggestedApps")
                // Collectors start only after the interface they observe has been created and
                // registered.
                setObservers(adWebInterface)
            }
           setupWebView(webView)
        } catch (err:Throwable) {
            scope.launch(Dispatchers.IO) {
                InitCrashReporter(err).run()
            }

        }
        AppLogger.recordEvent("after init")
    }

    private fun setObservers(adWebInterface: AdWebInterface) {
        try {
            // The two collectors run as independent coroutines on the main scope, each with the
            // same interface and this view.
            scope.launch {

                WebViewDataCollectJob(adWebInterface,this@CustomWebView).run()
            }
            scope.launch  {
                LoadStateCollectJob(adWebInterface,this@CustomWebView).run()
            }
        } catch (err:Throwable) {
            scope.launch(Dispatchers.IO) {
                SetObserversCrashReporter(err).run()
            }
            AppLogger.logError("CustomWebView", err.localizedMessage)
        }
    }
    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView(webView: WebView) {
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.domStorageEnabled = true
        webSettings.textZoom = 100
        webSettings.minimumFontSize =  1
        webSettings.minimumLogicalFontSize =  1


        // Replaces whatever client was set earlier, including the one assigned in init.
        webView.webViewClient = UrlInterceptWebViewClient(this)
        webView.webChromeClient = ConsoleSilencingChromeClient()
    }
    /**
     * Arrays whose size is not 8 are ignored. The path uses the current width and height, so
     * before layout it is 0 by 0 until onSizeChanged rebuilds it.
     */
    private fun setCornerRadii(radiiArray: FloatArray) {
        if (radiiArray.size == 8) {
            cornerRadius = radiiArray
            // Now invalidate to update drawing
            val rectF = RectF(0f, 0f, width.toFloat(), height.toFloat())
            clipPath.reset()
            clipPath.addRoundRect(rectF, cornerRadius, Path.Direction.CW)
            invalidate()
        }
    }

    /**
     * Rebuilds the clip for the new bounds; for example, a 300x100 view gets a rounded rect from
     * 0,0 to 300,100.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Build the path with rounded rect and corner radii
        val rectF = RectF(0f, 0f, width.toFloat(), height.toFloat())
        clipPath.reset()
        clipPath.addRoundRect(rectF, cornerRadius, Path.Direction.CW)
    }

    /**
     * The canvas is clipped first, so the fill below is limited to the rounded shape.
     */
    override fun onDraw(canvas: Canvas) {
        // Clip the canvas to the rounded shape
        canvas.clipPath(clipPath)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), clipPaint)
    }
    /**
     * Expands one radius per corner into x,y pairs; for example, (0,70,0,70) gives
     * [0,0,70,70,0,0,70,70], the same as the default cornerRadius.
     */
    fun setCornerRadiusValues(topLeft:Int, topRight:Int,bottomRight:Int,bottomLeft:Int) {

            val radii = floatArrayOf(
                topLeft.toFloat(), topLeft.toFloat(),   // top-left corner
                topRight.toFloat(), topRight.toFloat(),  // top-right corner
                bottomRight.toFloat(), bottomRight.toFloat(),    // bottom-right corner
                bottomLeft.toFloat(), bottomLeft.toFloat()   // bottom-left corner
            )
            setCornerRadii(radii)
    }

    /**
     * Uses the spec sizes as they are, so the view takes all the space offered. For an UNSPECIFIED
     * spec that size is only a hint and may be 0.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(width, height)
    }
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A cancelled Job cannot restart, so after detaching, new launches on scope do nothing,
        // even if the view is attached again.
        job.cancel() // Cancel all coroutines
    }
     /**
      * Stops, clears history and cache, blanks the page, pauses, drops child views and then
      * destroys the WebView. Any exception is swallowed, including an unassigned webView, and the
      * WebView must not be used afterwards.
      */
     fun destroyWebView() {
        try {
            AppLogger.logDebug("TEST", "destroyWebView CustomWebView")
            webView.stopLoading()
            webView.clearHistory()
            webView.clearCache(true)
            webView.loadUrl("about:blank")
            webView.onPause()
            webView.removeAllViews()
            webView.destroyDrawingCache()
            webView.destroy()
        } catch (_:Exception) {}
    }

    /**
     * adUnitType and placementId must be set first, because they select the cached entry.
     */
    fun getOriginalJson(): String {
        return AppnextSDK.getInstance().sdkRepository.dataSource.getApps(adUnitType,placementId)
    }

    /**
     * The key concatenates filtered_apps_new with adUnitType's string form and placementId. A
     * missing value or a read failure gives an empty string.
     */
    fun getInstalledPackages(): String {
        val sharedPrefsCache = AppnextSDK.getInstance().sdkRepository.dataSource
        val installedPackages = try {
            sharedPrefsCache.sdkPrefs.getString("filtered_apps_new$adUnitType$placementId", "")
        } catch (err:Throwable) {
            // Reported on GlobalScope, so the report is not cancelled along with this view's job.
            GlobalScope.launch(Dispatchers.IO) {
                GetAppsSentToWebViewCacheRetryCrashReporter(err).report()
            }
            return ""
        }
        return installedPackages ?: ""
    }
    companion object {
        /**
         * The URL is read only when the posted task runs.
         */
        private fun loadUrlInWebView(customWebView: CustomWebView,filePath:String){
            // Reads the lateinit webView, which throws if init failed before assigning it.
            customWebView.webView.loadUrl(filePath)
        }
        /**
         * Applies the same settings and URL-intercepting client to another WebView.
         */
        fun configureWebView(customWebView: CustomWebView, view: WebView) {
            customWebView.setupWebView(view)
        }
        fun shouldOverrideUrl(customWebView: CustomWebView, url: String, view: WebView?, context: Context):Boolean {
            AppLogger.logInfo("CustomWebView", "url = $url")
            if (url.startsWith("http://") || url.startsWith("https://")) {
                // Load the URL in the WebView
                view?.loadUrl(url)
                return false // Return false to let the WebView handle the URL
            } else if (url.startsWith("intent://")) {
                UrlLauncher.launchIntentUrl(context, url)
                customWebView.redirectTimer?.cancel()
            }
            else {
                UrlLauncher.openInBrowser(context,url)
                customWebView.redirectTimer?.cancel()
            }
            return true // The URL was handed off outside the WebView
        }
        /**
         * Tries the default handler first, then a hard-coded preferred package, then the first
         * matching package; with no match it only logs. Any Throwable, such as a missing activity,
         * is logged rather than thrown.
         */
        fun openUrlInBrowser(context: Context, url: String) {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                val defaultBrowser = context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
                val activities = context.packageManager.queryIntentActivities(intent, 0)
                val packageNames = activities.map { it.activityInfo.packageName }

                when {
                    // The default handler is used only if its package is also in the queried list,
                    // which excludes a resolveActivity result outside that list.
                    defaultBrowser != null && packageNames.contains(defaultBrowser.activityInfo.packageName) -> {
                        AppLogger.logDebug("JORDAN", "Default browser found: ${defaultBrowser.activityInfo.packageName}")
                        intent.setPackage(defaultBrowser.activityInfo.packageName)
                        context.startActivity(intent)
                    }

                    // Reached when there is no usable default; the intent is then pinned to one
                    // package so no chooser appears.
                    packageNames.isNotEmpty() -> {
                        // Try to open with a known browser (e.g., Chrome)
                        val fallbackPackage = if (packageNames.contains("com.android.chrome")) {
                            "com.android.chrome"
                        } else {
                            packageNames.first()
                        }
                        AppLogger.logDebug("JORDAN", "No default browser, using: $fallbackPackage")
                        intent.setPackage(fallbackPackage)
                        context.startActivity(intent)
                    }

                    else -> {
                        AppLogger.logDebug("JORDAN", "No browser available")
                    }
                }
            } catch (e:Throwable) {
                AppLogger.logError("openUrlInBrowser","CRASH = "+e.message)
            }
        }

        /**
         * Returns true when Build.HARDWARE, lowercased with Locale.ROOT so the device language has
         * no effect, starts with either listed prefix. Any error yields false.
         */
        fun isSoftwareRenderingRequired(): Boolean {
            return try {
                val renderHardware = Build.HARDWARE.lowercase(Locale.ROOT)
                AppLogger.logDebug("RENDER_HARDWARE", renderHardware)
                renderHardware.startsWith("mt6") || renderHardware.startsWith("s5e8")
            } catch (_:Throwable) {
                false
            }
        }
    }

    fun loadAd(){
        // This host is the WebViewAssetLoader default domain, and its paths are the ones
        // assetLoader maps.
        val mainHtmlUrl = "https://appassets.androidplatform.net/assets/www/index.html"
        AppLogger.logInfo("fireUrl","adUnit =$adUnitType")
        try {
            var filePath = mainHtmlUrl

            // If a newer version in internal storage is available, use that instead
            val latestVersion = versionProvider.getLastDownloadedZipVersion()
            // The downloaded copy is used only if a version exists, differs from the fixed
            // threshold and VersionUtils rates it newer; for example, 1.0.90 would load
            // /downloaded/www/1.0.90/index.html.
            if (latestVersion.isNotEmpty() && latestVersion != "1.0.88" && VersionUtils.isVersionNewer(latestVersion, "1.0.88")) {
                webVersion = latestVersion
                filePath = "https://appassets.androidplatform.net/downloaded/www/$latestVersion/index.html"
            }
            AppLogger.logInfo("WEB_VERSION_PATH", "Opening web view with URL $filePath")
            AppLogger.recordEvent("load url")
            if (isSoftwareRenderingRequired()) {
                AppLogger.logDebug("RENDER_HARDWARE", "adUnitType = $adUnitType")
                AppLogger.logDebug("RENDER_HARDWARE", "shouldUseSoftwareRendering")
                // Sets a software layer on this whole view for the matching hardware; nothing here
                // switches it back.
                setLayerType(View.LAYER_TYPE_SOFTWARE,null)
            }
            // Posting queues the load on the WebView's UI thread behind pending work.
            webView.post {
                loadUrlInWebView(this, filePath)
            }
        } catch (err:Throwable) {
            scope.launch(Dispatchers.IO) {
                FireUrlCrashReporter(err).run()
            }
        }
    }

    /**
     * init calls this, and each call builds a new client bound to this view.
     */
    fun createWebViewClient() = WebViewErrorClient(this)

}
