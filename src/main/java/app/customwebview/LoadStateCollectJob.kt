/*
 * Collects the web interface's load-result flow into a LoadStateCollector bound to owner,
 * suspending until that flow completes.
 */
package app.customwebview

import app.web.AdWebInterface

class LoadStateCollectJob(
    private val webInterface: AdWebInterface,
    private val owner: CustomWebView
) {
    internal suspend fun run() {
        webInterface.loadEventsFlow.collect(
            collector = LoadStateCollector(
                owner = owner
            )
        )
    }
}
