/*
 * Hosts a web view that renders the suggested-apps ad at 300x250 dp, centered in this frame.
 * load() hands this view to a WebViewLoader on a main-dispatcher scope. loadWebView replaces any
 * previous web view with a new one configured from the shared placement id, then starts its ad
 * load. The placement id comes from the layout attribute and is kept in a companion field shared
 * by all instances.
 */
package com.appnext.suggestedappswider

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import androidx.annotation.Keep
import app.banner3.SuggestedApps
import app.ads.AdListener
import app.common.AppLogger
import app.network.send.CrashReporter
import app.customwebview.CustomWebView
import app.suggestedappswider.WebViewLoader
import com.appnext.nexdk.R
import com.appnext.nexdk.callbacks.AdViewCallbacks
import com.appnext.nexdk.data.network.reports.model.CrashReport
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@Keep
class AppnextSuggestedAppsWiderView @JvmOverloads constructor(
    context: Context, val attrs: AttributeSet? = null, val defStyleAttr: Int =0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var customWebView: CustomWebView? = null
    /**
     * SupervisorJob keeps one failed launch from cancelling later launches in this scope.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    init {
        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.BannerView,
            0,
            0
        ).apply {
            try {
                // If the attribute is missing, the current shared value is kept, so a view
                // inflated without it reuses whatever id was set earlier.
                placementId = getString(R.styleable.BannerView_placementId) ?: placementId
            } finally {
                recycle()
            }
        }
    }

    companion object {
        const val WIDTH_DP = 300
        const val HEIGHT_DP = 250
        @JvmField
        var placementId: String = ""
    }

    suspend fun loadWebView(callback: AdListener?) {
        try {
            // The old web view is removed and destroyed first, so repeated loads do not stack
            // several ad views in the frame.
            customWebView?.let {
                removeView(it)
                AppLogger.logDebug("JANE_TEST","destroyWebView from loadwebview")
                it.destroyWebView()
            }
            val density = resources.displayMetrics.density
            // Converts dp to pixels. For example, density 2.0 gives 600x500 px, and toInt
            // truncates any fraction.
            val width = (WIDTH_DP * density).toInt()
            val height = (HEIGHT_DP * density).toInt()
            val layoutParams = LayoutParams(width, height)
            layoutParams.gravity = Gravity.CENTER

            customWebView =
                CustomWebView(context, callback).apply {
                    this.placementId = AppnextSuggestedAppsWiderView.placementId
                    this.adUnitType = SuggestedApps
                    this.layoutParams = layoutParams
                    this.adUnitId = 1202
                    this.cornerRadius =
                        floatArrayOf(70f, 70f, 70f, 70f, 70f, 70f, 70f, 70f)
                }
            addView(customWebView)
            // The ad load starts only after the view is attached to this frame.
            customWebView?.loadAd()
        } catch (t: Throwable) {
            // Failures are reported off the main thread, and the callback is not told about them
            // here.
            GlobalScope.launch(Dispatchers.IO) {
                CrashReporter.sendReport(
                    CrashReport(
                        apiCall = "AppnextSuggestedAppsWiderView_loadWebView",
                        exception = t.message.toString()
                    )
                )
            }
        }
    }

    private fun initCustomWebView(callback: AdListener?){
        // launch returns at once, so exceptions inside the loader surface in the coroutine rather
        // than in load's try block.
        scope.launch {
            WebViewLoader(this@AppnextSuggestedAppsWiderView, callback).load()
        }
    }

    fun load(container: AppnextSuggestedAppsWiderDataContainer, callbacks: AdViewCallbacks?) {
        try {
            // The container's ECPM is used only for the event log; the load itself does not read
            // the container.
            AppLogger.recordEvent("AppnextSuggestedAppsWiderView load ${container.ecpm}")
            initCustomWebView(callbacks)
        } catch (t: Throwable) {
            GlobalScope.launch(Dispatchers.IO) {
                CrashReporter.sendReport(
                    CrashReport(
                        apiCall = "AppnextSuggestedAppsWiderView_load",
                        exception = t.message.toString()
                    )
                )
            }
        }
    }
}
