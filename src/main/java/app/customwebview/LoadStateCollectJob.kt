package app.customwebview

import app.web.AdWebInterface

class LoadStateCollectJob(
    private val state: AdWebInterface,
    private val viewModel: CustomWebView
) {
    internal suspend fun run() {
        state.loadEventsFlow.collect(
            collector = LoadStateCollector(
                owner = viewModel
            )
        )
    }
}
