/*
 * Window-attach listener that destroys a banner once its view tree leaves the window. Attaching
 * does nothing, so re-attaching does not rebuild a destroyed banner.
 */
package app.banner;

import android.view.ViewTreeObserver;

import app.common.AppLogger;

import com.appnext.adunits.banner.BannerView;

public final class BannerDetachListener implements ViewTreeObserver.OnWindowAttachListener {
    public final BannerViewBase banner;

    public BannerDetachListener(BannerView banner) {
        this.banner = banner;
    }

    @Override
    public void onWindowAttached() {

    }

    @Override
    public void onWindowDetached() {
        AppLogger.logDebug("TEST", "onWindowDetached recycler");
        // Destroying on detach ties the banner's lifetime to its window.
        banner.destroy();
    }
}
