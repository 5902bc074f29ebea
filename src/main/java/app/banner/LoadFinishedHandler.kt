/*
 * On recycle, posts a web view rebuild to the banner's UI thread, with the callbacks read when the
 * task runs.
 */
package app.banner

import com.appnext.adunits.banner.BannerView

class LoadFinishedHandler(view: BannerView) : Recyclable {
    private val banner: BannerViewBase = view


    override fun recycle() {
        banner.post { banner.initCustomWebView(banner.callbacks) }
    }

}
