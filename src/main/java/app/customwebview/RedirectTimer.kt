/*
 * Counts down in one-second ticks that only log the remaining time, then opens the store listing
 * for the host view's appPackage when it expires.
 */
package app.customwebview

import android.content.Intent
import android.net.Uri
import android.os.CountDownTimer
import app.common.AppLogger

class RedirectTimer(millisInFuture: Long,private val customWebView: CustomWebView) : CountDownTimer(millisInFuture, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        AppLogger.logDebug("CustomWebView","Time spent redirecting: $millisUntilFinished")
    }

    override fun onFinish() {

        // appPackage is read only when the timer finishes.
        val marketAppUrl = "market://details?id=" + customWebView.appPackage
        val context = customWebView.context
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(marketAppUrl))
        // NEW_TASK lets a context that may not be an Activity start the store activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            AppLogger.logError("WebAppInterface", "Error: ${e.message}")
        }
    }
}
