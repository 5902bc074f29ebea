/*
 * Sends the GET request described by GetRequestParams through the SDK's shared repository, and
 * skips it when the key/url pair is already cached. Headers come from the params' context. A
 * successful response caches the pair only if unique-request mode is on, an error response is
 * dropped, and any Exception goes to CrashReporter instead of the caller.
 */
package app.usecase

import app.common.AppLogger
import app.network.api.ErrorResult
import app.network.api.SimpleGetCoroutine
import app.network.api.SuccessResult
import app.network.buildHeaders
import app.network.send.CrashReporter
import com.appnext.network.core.NetworkResult
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.data.network.reports.model.CrashReport

class FireGetRequestTask(
    private val params: GetRequestParams
) {
   suspend fun execute() {
       try {
           val repository =
               AppnextSDK.getInstance().sdkRepository
           // With unique-request mode off this task never caches anything, so the same url is
           // requested again on each run.
           val alreadySent = repository.isUrlCached(params.key, params.url)
           if (alreadySent){
               AppLogger.logDebug("NETWORk", "Url already cached dont send " + params.url)
               return
           }
           val header = params.context.buildHeaders()

           val response: NetworkResult = SimpleGetCoroutine(path = params.url, params = header).execute()
           when (response) {
               is SuccessResult -> {
                   if (AppnextSDK.getInstance().sdkRepository.uniqueRequestEnabled) {
                       AppnextSDK.getInstance().sdkRepository.setUrlToCache(
                           params.key,
                           params.url
                       )
                   }
               }

               is ErrorResult -> {
               }
           }
       }
       catch (e:Exception){
           CrashReporter.sendReport(report = CrashReport(
               apiCall = "FireGetRequestUseCase_execute",
               exception = e.message.toString()
           ))
       }
    }
}
