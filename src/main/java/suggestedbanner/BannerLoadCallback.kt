/*
 * On recycle, the view rebuilds its custom web view with its current callbacks, posted through
 * controller.post rather than run inside recycle.
 */
package suggestedbanner

import app.banner.Recyclable
import com.appnext.adunits.suggestedbanner.SugegstedBannerView

internal class BannerLoadCallback(view: SugegstedBannerView) : Recyclable {
    private val controller: SuggestedBannerViewBase = view

    override fun recycle() {
        controller.post {
            controller.initCustomWebView(controller.callbacks)
        }
    }
}
