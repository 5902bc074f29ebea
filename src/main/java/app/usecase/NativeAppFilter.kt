/*
 * Splits native apps into a pair: the first list gets an app whose trimmed campaign goal is "new"
 * with its package not installed, or "existing" with its package installed and not the host
 * package. Every other app goes to the second list, in input order.
 */
package app.usecase

import android.content.Context
import app.common.AppLogger
import app.network.isPackageInstalled
import com.appnext.nexdk.domain.model.AppnextNativeApp

class NativeAppFilter(
    private val apps: List<AppnextNativeApp>,
    private val context:Context
) {
     fun filterApps(
    ): Pair<List<AppnextNativeApp>, List<AppnextNativeApp>> {
        val toWebView = mutableListOf<AppnextNativeApp>()
        val filtered = mutableListOf<AppnextNativeApp>()

        apps.forEach { app ->

            val shouldShow = when (app.campaignGoal.trim()) {
                "new" -> !context.packageManager.isPackageInstalled(app.androidPackage,0)
                "existing" ->{
                    // For example, the goal " existing " trims to "existing", so an installed
                    // third-party package is shown, while the host app's own package is filtered
                    // out.
                    context.packageManager.isPackageInstalled(app.androidPackage,0)  && context.packageName!=app.androidPackage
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
