package callbacks;

import com.appnext.core.AppnextError;

import app.ads.AdListener;

import org.jetbrains.annotations.NotNull;

/**
 * A specific interface for handling errors during the loading of "Ads".
 */
public interface AdsErrorListener extends AdListener {

    /**
     * This method is called when an error occurs while loading ads.
     *
     * @param error The error that occurred during the ad loading process.
     */
    void onAdsLoadedError(@NotNull AppnextError error);
}
