package app.customwebview

import app.web.AdWebInterface

class WebViewDataCollectJob(
    private val state: AdWebInterface,
    private val viewModel: CustomWebView
) {

    internal suspend fun run() {

        state.errorEventsFlow.collect(
            collector = WebViewDataCollector(
                owner = viewModel
            )
        )
    }
}
