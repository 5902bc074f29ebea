/*
 * Emits a WebViewData built from the URL, package name and campaign goal on webViewDataEvents,
 * paired with true.
 */
package app.web

import com.appnext.nexdk.domain.model.WebViewData

suspend fun AdWebInterface.emitWebViewData(url: String, packageName: String, campaignGoal: String) {

    webViewDataEvents.emit(
        Pair(
            true,
            WebViewData(
                url=url,
                packageName=packageName,
                campaignGoal=campaignGoal
            )
        )
    )

}
