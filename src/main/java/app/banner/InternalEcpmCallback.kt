/*
 * Relays results from the loader to the banner's onECPMLoaded listener. That listener is null
 * after destroy, so both callbacks then do nothing.
 */
package app.banner

import callbacks.LightAppListener
import com.appnext.adunits.banner.BannerView
import com.appnext.core.AppnextError
import com.appnext.nexdk.domain.model.LightApp
import app.common.AppLogger
import app.network.toEcpm

class InternalEcpmCallback(view: BannerView) : LightAppListener {
    private val banner: BannerViewBase = view
    override fun onLightAppLoaded(app: LightApp) {
        // A throw from toEcpm or from the listener's ecpm call becomes error("Internal error").
        try {
            AppLogger.logDebug("TEST", "internalEcpmCallback onSuccess app = $app")
            banner.onECPMLoaded?.ecpm(app.toEcpm())
        } catch (e: Throwable) {
            banner.onECPMLoaded?.error("Internal error")
        }
    }

    override fun onLoadError(appnextError: AppnextError) {
        AppLogger.logDebug("TEST", "onFail  error = ${appnextError.errorMessage}")
        banner.onECPMLoaded?.error(appnextError.errorMessage)
    }

}
