/*
 * Hosts one web view that shows a suggested banner, together with the settings a load needs. XML
 * attributes and setters fill in the placement, postback, categories and search fields; loadAds
 * hands them to the shared loader with a finish callback, and getECPMInternal asks the same loader
 * for the eCPM through an adapter. initCustomWebView launches a load job on the view's own
 * main-thread scope, and loadWebView replaces any current web view with a new one sized from the
 * banner size. release drops every callback and the web view and cancels the scope; detaching
 * triggers it unless the view sits in a RecyclerView.
 */
package suggestedbanner

import ads.loader.LoaderScope
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import app.banner.Recyclable
import app.common.AppLogger
import app.common.Flags
import app.customwebview.CustomWebView
import callbacks.LightAppListener
import com.appnext.adunits.banner.BannerSize
import com.appnext.adunits.suggestedbanner.SugegstedBannerView
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.R
import com.appnext.nexdk.callbacks.AdCallbacks
import com.appnext.nexdk.callbacks.OnECPMLoaded
import kotlin.jvm.JvmOverloads
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

abstract class SuggestedBannerViewBase : FrameLayout {

    /**
     * Fixed at the suggested banner size; its width, height, id and ad unit type drive the layout
     * and every loader call.
     */
    private var bannerSize: BannerSize = BannerSize.SUGGESTED_BANNER
    /**
     * Passed to the loader as the finish callback; release sets it to null, so a later loadAds
     * passes null instead.
     */
    private var loadFinished: Recyclable? = null
    /**
     * Kept across loads unless a non-empty postback replaces it.
     */
    private var postback: String = ""
    /**
     * Empty means unset; getECPMInternal then reports an error at once.
     */
    private var placementId: String = ""
    private var smartBanner: Boolean = false
    private var layoutParams: ViewGroup.LayoutParams? = null
    private var customWebView: CustomWebView? = null
    /**
     * Decides whether detaching releases the view and whether release removes the attach listener.
     */
    private var isInRecyclerView = false
    private var category: String = ""
    private var lockCat: String = ""
    private var sp: String = ""
    private var isListenerAttached = false
    /**
     * SupervisorJob keeps one failed job from cancelling the others; only release cancels the
     * scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())


    /**
     * Set by getECPMInternal and cleared by release; a second eCPM request replaces the earlier
     * caller.
     */
    internal var onECPMLoaded: OnECPMLoaded? = null
    /**
     * Replaced on every loadAds, with null when no callbacks are given.
     */
    internal var callbacks: AdCallbacks? = null

    /**
     * Returns at once; the job runs later on the main dispatcher and ends if the scope is
     * cancelled.
     */
    fun initCustomWebView(callbacks: AdCallbacks? = null) {
        // The key is built when the call is made, so it reflects the current placement id, for
        // example "abc" plus "_" plus the ad unit type.
        val cacheKey =
            placementId + "_" + bannerSize.adUnitType
        try {
            scope.launch { WebViewLoadJob(cacheKey, this@SuggestedBannerViewBase, callbacks).load() }
        } catch (_: Exception) {

        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        // Both casts throw unless this instance is a SugegstedBannerView, and they sit outside the
        // try, so any other subclass fails to construct.
        loadFinished = BannerLoadCallback(this@SuggestedBannerViewBase as SugegstedBannerView)
        internalEcpmCallback = EcpmCallbackAdapter(this@SuggestedBannerViewBase as SugegstedBannerView)

        // Any failure while reading attributes is swallowed, so construction still completes with
        // the default settings.
        try {
            val a = context.theme
                .obtainStyledAttributes(attrs, R.styleable.BannerView, 0, 0)
            try {
                // A missing attribute becomes an empty string, and getECPMInternal then reports
                // "No placement ID" until an id is set.
                placementId =
                    a.getString(R.styleable.BannerView_placementId) ?: ""
                smartBanner =
                    a.getBoolean(R.styleable.BannerView_isSmartBanner, false)
                this@SuggestedBannerViewBase.isInRecyclerView =
                    a.getBoolean(R.styleable.BannerView_isInRecyclerView, false)
            } finally {
                a.recycle()
            }

            // Registration happens only after the attributes are read and the typed array is
            // recycled.
            if (this@SuggestedBannerViewBase.isInRecyclerView) {
                this@SuggestedBannerViewBase.setIsInRecyclerView()
            }
        } catch (_: Throwable) {

        }


    }

    /**
     * The setters only store values; they take effect at the next loadAds, getECPMInternal or
     * loadWebView call.
     */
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

    /**
     * The package to search by is stored as sp and sent to the loader under that name.
     */
    open fun setSearchByPackage(packageName: String) {
        this.sp = packageName
    }

    /**
     * JvmOverloads generates Java overloads for the trailing defaults, so a Java caller can pass
     * just a context.
     */
    @JvmOverloads
    fun loadAds(context: Context, callbacks: AdCallbacks? = null, postback: String? = "", placementId: String = this.placementId, searchKeyword: String = "") {
        try {
            // With logging on, each load starts a fresh event log and timer.
            if (Flags.SHOW_LOGS) {
                AppLogger.events.clear()
                AppLogger.lastEventTime = System.currentTimeMillis()
            }


            // A load on an uninitialized SDK first initializes it with the given context instead
            // of failing.
            if (!AppnextSDK.getInstance().isInitialized()) {
                AppLogger.logError("BannerView", "SDK not Initialized initializing")
                AppnextSDK.getInstance().initialize(context)
            }

            // An empty id keeps the stored one; the default argument is the stored value itself.
            if (placementId.isNotEmpty()) {
                this.placementId = placementId
            }

            // A null or empty postback leaves the previously set postback in place.
            if (postback != null && postback.isNotEmpty()) {
                this.postback = postback
            }

            AppLogger.recordEvent("loadAds")
            // Stored even when null, replacing any callbacks from an earlier load.
            this.callbacks = callbacks
            // The merged placement id and postback are passed, not the raw arguments; any
            // exception in the load is swallowed, so callers never see one.
            LoaderScope.loader.loadByAdUnit(
                context,
                this.placementId,
                this.postback,
                callbacks,
                bannerSize.adUnitType,
                loadFinished,
                category,
                lockCat,
                sp,
                searchKeyword
            )

        } catch (_: Throwable) {
        }

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Views in a RecyclerView are detached and reattached while scrolling, so they are not
        // released here.
        if (!isInRecyclerView) {
            release()
        }
    }

    open fun setIsInRecyclerView() {
        // The guard keeps the listener from being registered twice when both the XML attribute and
        // a direct call set recycler mode.
        if (!isListenerAttached) {
            viewTreeObserver.addOnWindowAttachListener(attachListener)
            isListenerAttached = true
            isInRecyclerView = true
        }
    }

    /**
     * This null initializer runs before the constructor body, so it does not overwrite the adapter
     * assigned there.
     */
    private var internalEcpmCallback: LightAppListener? = null

    /**
     * An empty placement id fails at once through the callback; otherwise the answer arrives later
     * through internalEcpmCallback, and loader exceptions are only logged.
     */
    @JvmOverloads
    fun getECPMInternal(onECPMLoaded: OnECPMLoaded, searchKeyword: String = "") {
        try {
            if (placementId.isEmpty()) {
                onECPMLoaded.error("No placement ID")
                return
            }
            this.onECPMLoaded = onECPMLoaded

            try {
                // Sends the same category, lockCat and sp as loadAds, with the search keyword as
                // sk.
                LoaderScope.loader.handleAdUnit(
                    placementId = placementId,
                    context = context,
                    adUnit = bannerSize.adUnitType,
                    lightAppListener = internalEcpmCallback,
                    category = category,
                    lockCat = lockCat,
                    sp = sp,
                    sk = searchKeyword
                )
            } catch (_: Throwable) {
                AppLogger.logDebug("EX", "getECPM")
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * It adds and removes child views, so it has to run on the main thread; any failure leaves the
     * banner without a web view and is swallowed.
     */
    suspend fun loadWebView(callbacks: AdCallbacks? = null) {
        try {
            // The previous web view is removed and destroyed first, so the banner holds at most
            // one web view child.
            customWebView?.let {
                removeView(it)
                it.destroyWebView()
            }
            // Sizes are scaled by the screen density, so a height of 50 at density 2.0 gives 100
            // pixels.
            val scale = resources.displayMetrics.density
            // A smart banner fills the parent's width and keeps the banner height.
            val layoutParams = if (smartBanner) {
                LayoutParams(
                    LayoutParams.MATCH_PARENT, (bannerSize.height * scale).toInt()
                )
            } else {
                LayoutParams(
                    (bannerSize.width * scale).toInt(), (bannerSize.height * scale).toInt()
                )
            }
            layoutParams.gravity = Gravity.CENTER
            // The new web view gets the banner's unit type, id, placement id and smart flag before
            // it is added and loaded.
            customWebView = CustomWebView(context, callbacks).also { customWebView ->
                customWebView.layoutParams = layoutParams
                customWebView.adUnitType = this@SuggestedBannerViewBase.bannerSize.adUnitType
                customWebView.adUnitId = this@SuggestedBannerViewBase.bannerSize.id
                customWebView.placementId = this@SuggestedBannerViewBase.placementId
                customWebView.smartBanner = this@SuggestedBannerViewBase.smartBanner

            }
            customWebView?.let {
                addView(it)
            }
            // loadAd runs only after addView, so the web view is already attached when it starts
            // loading.
            customWebView?.loadAd()
        } catch (_: Throwable) {
        }

    }

    /**
     * Property initializers run before the constructor body, so this listener already exists when
     * the constructor calls setIsInRecyclerView.
     */
    private val attachListener = SuggestedDetachListener(this@SuggestedBannerViewBase as SugegstedBannerView)

    /**
     * Calling it again finds the fields already null, and cancelling an already cancelled scope
     * has no effect.
     */
    fun release() {
        try {
            AppLogger.logDebug("TEST", "onDetachedFromWindow")
            // Here the web view is destroyed before it is removed, the reverse of the order in
            // loadWebView.
            customWebView?.let {
                it.destroyWebView()
                removeView(it)
            }
            onECPMLoaded = null
            callbacks = null
            customWebView = null
            loadFinished = null
            internalEcpmCallback = null
            // Cancelling is permanent: later initCustomWebView calls launch nothing, so a released
            // view cannot load a web view again.
            scope.cancel()
            // The listener is only ever added together with setting isInRecyclerView, so it is
            // removed only when it was registered.
            if (isInRecyclerView) {
                viewTreeObserver.removeOnWindowAttachListener(attachListener)
            }
        } catch (_: Throwable) {

        }
    }


}
