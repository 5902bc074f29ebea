package app.web

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.common.AppLogger
import java.util.Locale

object UrlLauncher {

    fun launchIntentUrl(context: Context, intentUrl: String) {
        try {
            // URLs with any other prefix are skipped without logging.
            if (intentUrl.startsWith("intent://")) {
                val intent = Intent.parseUri(intentUrl, Intent.URI_INTENT_SCHEME)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                // Adding the browsable category and clearing the component and selector stops the
                // parsed URI from naming the exact activity to launch.
                intent.component = null
                intent.selector = null
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AppLogger.logError("WebAppInterface", "Error opening URL in webview: ${e.message}")
        }
    }

    fun openInBrowser(context: Context, url: String) {
        try {
            AppLogger.logInfo("WebInterface", "openInBrowser + -> $url")
            val uri = Uri.parse(url)
            val sch = uri.scheme
            // The lowercased scheme makes "HTTPS" match, while a null scheme falls through and
            // does nothing.
            when (sch?.lowercase(Locale.ROOT)) {
                "https" -> {
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }
            }
        } catch (e: Exception) {
            AppLogger.logError("WebAppInterface", "Error opening URL in browser: ${e.message}")
        }
    }
}
