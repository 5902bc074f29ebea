/*
 * Hosts an ad banner in a FrameLayout, set up from XML attributes or setters, and loads it through
 * LoaderScope.loader. loadAds hands the current settings and the loadFinished handler to
 * loadByAdUnit. That handler's recycle posts initCustomWebView, which waits briefly on the shared
 * gate and then swaps in a fresh CustomWebView. getECPMInternal takes a separate path, with
 * results relayed through internalEcpmCallback to onECPMLoaded. destroy cuts these links and
 * cancels the scope, so no further web view load starts.
 */
package app.banner

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import app.ads.SemaphoreGate
import callbacks.LightAppListener
import com.appnext.adunits.banner.BannerSize
import com.appnext.adunits.banner.BannerView
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.R
import com.appnext.nexdk.callbacks.AdCallbacks
import com.appnext.nexdk.callbacks.OnECPMLoaded
import app.common.AppLogger
import app.common.Flags
import app.customwebview.CustomWebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import ads.loader.LoaderScope

abstract class BannerViewBase constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The Main dispatcher keeps view work on the UI thread, and SupervisorJob keeps one failed
     * launch from cancelling the scope for later ones.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    private var customWebView: CustomWebView? = null
    private var placementId: String = ""
    private var bannerSize: BannerSize = BannerSize.LARGE_BANNER
    private var postback: String = ""
    private var category: String = ""
    private var lockCat: String = ""
    private var searchByPackage: String = ""
    private var smartBanner: Boolean = false
    private var layoutParams: ViewGroup.LayoutParams? = null
    internal var onECPMLoaded: OnECPMLoaded? = null
    internal var callbacks: AdCallbacks? = null
    internal val lockKey = "banner"
    private var isInRecyclerView: Boolean = false

    private var isListenerAttached = false
    /**
     * Because of these casts, construction succeeds only when the concrete instance is a
     * BannerView; all three helpers hold this view and read its fields.
     */
    private var loadFinished: Recyclable? = LoadFinishedHandler(this as BannerView)
    private var internalEcpmCallback: LightAppListener? = InternalEcpmCallback(this as BannerView)
    private val attachListener = BannerDetachListener(this as BannerView)


    init {
        AppLogger.logDebug("TEST", "Init BannerViewBase")
        // Any failure, such as an index outside BannerSize.values(), is swallowed here; the
        // assignments after the failing one are skipped, so those fields keep their defaults.
        runCatching {
            val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.BannerView, 0, 0)
            try {
                val bannerSizeIndex =
                    typedArray.getInt(R.styleable.BannerView_bannerSize, 0)
                bannerSize = BannerSize.values()[bannerSizeIndex]
                placementId = typedArray.getString(R.styleable.BannerView_placementId).orEmpty()
                smartBanner = typedArray.getBoolean(R.styleable.BannerView_isSmartBanner, false)
                isInRecyclerView = typedArray.getBoolean(R.styleable.BannerView_isInRecyclerView, false)
            } finally {
                typedArray.recycle()
            }
            // Runs after the attributes are read, so banners declared for a recycler in XML get
            // the attach listener.
            if (isInRecyclerView) setIsInRecyclerView()

        }
    }

    @JvmOverloads
    fun getECPMInternal(onECPMLoaded: OnECPMLoaded, searchKeyword: String = "") {
        // The return inside the inline runCatching leaves the whole method, so no loader call is
        // made without a placement ID.
        runCatching {
            if (placementId.isEmpty()) {
                onECPMLoaded.error("No placement ID")
                return
            }
            // Stored before the request so that InternalEcpmCallback can deliver the result to
            // this listener.
            this.onECPMLoaded = onECPMLoaded
            // Loader failures are only logged here, so onECPMLoaded gets no callback from this
            // method.
            runCatching {
                LoaderScope.loader.handleAdUnit(
                    placementId = placementId,
                    context = context,
                    adUnit = bannerSize.adUnitType,
                    lightAppListener = internalEcpmCallback,
                    category = category,
                    lockCat = lockCat,
                    sp = searchByPackage,
                    sk = searchKeyword
                )
            }.onFailure {
                AppLogger.logDebug("EX", "getECPM")
            }
        }
    }

    private suspend fun loadWebView(callbacks: AdCallbacks? = null) {
        runCatching {
            // The previous web view is removed and destroyed first, so repeated loads replace web
            // views rather than stacking them.
            customWebView?.let {
                removeView(it)
                it.destroyWebView()
            }
            val density = resources.displayMetrics.density
            // Sizes are in dp scaled by density. For example, a 320 by 50 size at density 2.0
            // gives 640 by 100 pixels, while a smart banner keeps only the scaled height and fills
            // the parent's width.
            val params = if (smartBanner) {
                val heightInPixels = (bannerSize.height * density).toInt()
                LayoutParams(LayoutParams.MATCH_PARENT, heightInPixels)
            } else
                LayoutParams((bannerSize.width * density).toInt(), (bannerSize.height * density).toInt())

            params.gravity = Gravity.CENTER
            customWebView = CustomWebView(context, callbacks)
            customWebView?.layoutParams = params
            customWebView?.adUnitType = bannerSize.adUnitType
            customWebView?.adUnitId = bannerSize.id
            customWebView?.placementId = placementId
            customWebView?.smartBanner = smartBanner
            AppLogger.logDebug("TEST", "addView(customWebView)")
            addView(customWebView)
            customWebView?.loadAd()
        }
    }

    fun initCustomWebView(callbacks: AdCallbacks? = null) {
        AppLogger.logDebug("TEST", "initCustomWebView")
        runCatching {
            // After destroy the scope is cancelled, so this coroutine never starts and nothing is
            // loaded.
            scope.launch {
                // Waits up to 150 ms on the gate shared under lockKey; the load goes ahead whether
                // or not the wait succeeds.
                val lockAcquired = SemaphoreGate.acquireWithTimeout(lockKey, 150L)
                // the lock was not taken in time: free a fully held one before loading
                if (!lockAcquired) {
                    try {
                        val lock = SemaphoreGate.semaphores[lockKey]
                        if (lock != null && lock.availablePermits == 0) lock.release()
                    } catch (e: Exception) {
                    }
                }
                loadWebView(callbacks)
            }
        }
    }

    /**
     * Stores the size that later loads use for the ad unit type and web view dimensions. The
     * computed params go only into this class's layoutParams field, and a smart banner gets a
     * fixed 50 dp height there.
     */
    open fun setSize(size: BannerSize) {
        runCatching {
            this.bannerSize = size
            val density = resources.displayMetrics.density
            layoutParams = if (smartBanner) {
                LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    (50 * density).toInt()
                )
            } else {
                val width = (size.width * density).toInt()
                val height = (size.height * density).toInt()
                LayoutParams(width, height)
            }
        }
    }

    open fun setSmartBanner(smartBanner: Boolean) {
        this.smartBanner = smartBanner
    }

    open fun setPlacementId(placementId: String) {
        this.placementId = placementId
    }

    open fun setPostBack(postback: String) {
        this.postback = postback
    }

    open fun setCategories(category: String) {
        this.category = category
    }

    open fun setSpecificCategories(lockCat: String) {
        this.lockCat = lockCat
    }

    open fun setSearchByPackage(packageName: String) {
        this.searchByPackage = packageName
    }

    /**
     * The flag makes this run once, so the attach listener is registered only once; marking the
     * view as in a recycler also stops onDetachedFromWindow from destroying it.
     */
    open fun setIsInRecyclerView() {
        if (!isListenerAttached) {
            viewTreeObserver.addOnWindowAttachListener(attachListener)
            isListenerAttached = true
            isInRecyclerView = true
        }
    }

    @JvmOverloads
    fun loadAds(
        context: Context,
        callbacks: AdCallbacks? = null,
        postback: String? = "",
        placementId: String = this.placementId,
        searchKeyword: String = ""
    ) {
        runCatching {

            if (Flags.SHOW_LOGS) {
                AppLogger.events.clear()
                AppLogger.lastEventTime = System.currentTimeMillis()
            }

            AppnextSDK.getInstance().apply {
                if (!isInitialized()) {
                    AppLogger.logError("BannerView", "SDK not Initialized initializing")
                    initialize(context)
                }
            }
            // Empty arguments keep the values already set; for example, loadAds(ctx) reuses the
            // placement ID from XML or from setPlacementId.
            if (placementId.isNotEmpty()) {
                this.placementId = placementId
            }
            if (!postback.isNullOrEmpty()) {
                this.postback = postback
            }
            AppLogger.recordEvent("loadAds")
            // Kept on the view so that LoadFinishedHandler can pass the same callbacks to the web
            // view it creates.
            this.callbacks = callbacks
            AppLogger.logDebug("TEST", "loadAds")
            if (loadFinished == null) AppLogger.logDebug("TEST", "trying to loadAds with null loadFinished")
            // Passes the stored fields rather than the arguments, so values from the setters and
            // the resolved placement ID and postback reach the loader.
            LoaderScope.loader.loadByAdUnit(
                context = context,
                placementId = this.placementId,
                postback = this.postback,
                adListener = this.callbacks,
                adUnit = bannerSize.adUnitType,
                recyclable = loadFinished,
                category = category,
                lockCat = lockCat,
                sp = searchByPackage,
                sk = searchKeyword,
            )
        }
    }


    override fun onDetachedFromWindow() {
        AppLogger.logDebug("TEST", "onWindowDetached onDetachedFromWindow general start")
        super.onDetachedFromWindow()
        // Banners in a recycler are not destroyed on detach; all other banners release everything
        // here.
        if (!isInRecyclerView) {
            AppLogger.logDebug("TEST", "onWindowDetached onDetachedFromWindow general")
            destroy()
        }
    }

    fun destroy() {
        runCatching {
            AppLogger.logDebug("TEST", "destroyInternal")
            customWebView?.let {
                it.destroyWebView()
                removeView(it)
            }
            // Nulling the listeners turns late results in InternalEcpmCallback into no-ops.
            onECPMLoaded = null
            callbacks = null
            customWebView = null
            loadFinished = null
            AppLogger.logDebug("TEST", "loadFinished null")
            internalEcpmCallback = null
            // Cancelling the scope stops pending gate waits and web view loads, and this view
            // cannot start a web view load afterwards.
            scope.cancel()
            if (isInRecyclerView)
                viewTreeObserver.removeOnWindowAttachListener(attachListener)

        }
    }
}
