/*
 * Splits light apps into a pair of lists, the apps to show in the web view first and the rest
 * second, by checking each app's trimmed campaign goal against the package manager; input order is
 * kept within each list.
 */
package app.usecase

import android.content.Context
import app.common.AppLogger
import app.network.isPackageInstalled
import com.appnext.nexdk.domain.model.LightApp

class LightAppFilter(
    private val apps: List<LightApp>,
    private val context:Context
) {
     fun filterApps(
    ): Pair<List<LightApp>, List<LightApp>> {
        val toWebView = mutableListOf<LightApp>()
        val filtered = mutableListOf<LightApp>()

        apps.forEach { app ->

            val shouldShow = when (app.campaignGoal.trim()) {
                "new" -> !context.packageManager.isPackageInstalled(app.androidPackage,0)
                "existing" ->{
                    // An installed app is shown for "existing" unless it is this app's own
                    // package, and any goal other than "new" or "existing" is filtered out.
                    context.packageManager.isPackageInstalled(app.androidPackage,0) && context.packageName!=app.androidPackage
                }
                else -> false
            }

            if (shouldShow) {
                toWebView.add(app)
            } else {
                filtered.add(app)
            }
        }
        AppLogger.logDebug("FilterAppsUseCase","toWebView = $toWebView \n filtered = $filtered")
        return Pair(toWebView, filtered)
    }
}
