/*
 * Window-attach listener that releases a suggested-banner view when its view tree detaches from
 * the window. Attaching does nothing.
 */
package suggestedbanner;

import android.view.ViewTreeObserver;

import app.common.AppLogger;

import com.appnext.adunits.suggestedbanner.SugegstedBannerView;

public final class SuggestedDetachListener implements ViewTreeObserver.OnWindowAttachListener {
    public final SuggestedBannerViewBase view;

    public SuggestedDetachListener(SugegstedBannerView view) {
        this.view = view;
    }

    @Override
    public void onWindowAttached() {

    }

    @Override
    public void onWindowDetached() {
        AppLogger.logDebug("TEST", "onWindowDetached recycler");
        // Releasing on detach ties the view's resources to its time in a window.
        view.release();
    }
}
