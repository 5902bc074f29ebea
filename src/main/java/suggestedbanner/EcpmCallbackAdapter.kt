/*
 * Passes LightAppListener results to the view's onECPMLoaded handler: a loaded LightApp is
 * converted to an ECPM, and a load error forwards its message. When onECPMLoaded is null, nothing
 * beyond the debug log happens.
 */
package suggestedbanner

import app.common.AppLogger
import app.network.toEcpm
import callbacks.LightAppListener
import com.appnext.adunits.suggestedbanner.SugegstedBannerView
import com.appnext.core.AppnextError
import com.appnext.nexdk.domain.model.LightApp

internal class EcpmCallbackAdapter(
    view: SugegstedBannerView
) : LightAppListener {

    /**
     * The view must be a SuggestedBannerViewBase for this assignment to compile.
     */
    private val controller: SuggestedBannerViewBase = view

    override fun onLightAppLoaded(app: LightApp) {
        // A throw from toEcpm or from the handler's ecpm call is reported as the fixed text
        // "Internal error" instead of its cause.
        try {
            AppLogger.logDebug("TEST", "internalEcpmCallback onSuccess app = $app")
            controller.onECPMLoaded?.ecpm(app.toEcpm())
        } catch (t: Throwable) {
            controller.onECPMLoaded?.error("Internal error")
        }
    }

    override fun onLoadError(appnextError: AppnextError) {
        AppLogger.logDebug("TEST", "onFail  error = ${appnextError.errorMessage}")
        controller.onECPMLoaded?.error(appnextError.errorMessage)
    }
}
