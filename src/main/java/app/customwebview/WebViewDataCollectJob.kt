/*
 * Collects the web interface's web view data flow into a WebViewDataCollector bound to owner,
 * suspending until that flow completes.
 */
package app.customwebview

import app.web.AdWebInterface

class WebViewDataCollectJob(
    private val webInterface: AdWebInterface,
    private val owner: CustomWebView
) {

    internal suspend fun run() {

        webInterface.webViewDataEventsFlow.collect(
            collector = WebViewDataCollector(
                owner = owner
            )
        )
    }
}
