/*
 * Builds the network payload for a stored AnalyticsEvent by combining the event's own fields with
 * package, device, carrier and ad-ID data. The GAID and carrier lookups go through private helpers
 * that return a fallback value instead of throwing.
 */
package analytics.payload

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import app.common.Flags
import com.appnext.nexdk.AppnextSDK
import com.appnext.nexdk.analytics.cache.models.AnalyticsEventPayload
import com.appnext.nexdk.analytics.cache.roomentity.AnalyticsEvent
import java.net.URLEncoder

// ======================== PAYLOAD EXTENSION ========================

fun AnalyticsEvent.createPayload(applicationContext: Context): AnalyticsEventPayload {
    // AnalyticsEventPayload is built positionally, so this argument order must match its
    // constructor exactly; swapping two String arguments would still compile.
    return with(this) {
        AnalyticsEventPayload(
            applicationContext.packageName,
            eventId,
            safeGetGaidOrDefault(applicationContext),
            time,
            answer,
            action,
            "NEW_SDK",
            safeGetOperatorNameOrDefault(applicationContext),
            Build.VERSION.RELEASE.orEmpty(),
            Build.BRAND.orEmpty(),
            Build.MODEL.orEmpty(),
            "3.0.0.15",
            Flags.SHOW_LOGS,
            sessionId,
            failureReason,
            eventCounter,
            "3.0.0.15",
            safeGetLastWorkingZipVersionOrDefault(applicationContext),
            layoutId,
            auid,
            module,
            placementId,
        )
    }
}

// ======================== SAFE HELPERS ========================

private fun AnalyticsEvent.safeGetGaidOrDefault(context: Context): String {
    // Uses the GAID the SDK already holds and calls getGAID only when that is null; any throw
    // yields a fixed default string.
    return try {
        AppnextSDK.getInstance().gaid ?: AppnextSDK.getInstance().getGAID(context)
    } catch (t: Throwable) {
        "00000000-0000-0000-0000-000000000000"
    }
}

private fun AnalyticsEvent.safeGetOperatorNameOrDefault(context: Context): String {
    return try {
        // If no TelephonyManager comes back, toString on null gives the text "null", which is then
        // encoded; spaces become plus signs, so "My Carrier" is sent as "My+Carrier".
        URLEncoder.encode(
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)
                ?.simOperatorName
                .toString(),
            "utf-8"
        )
    } catch (t: Throwable) {
        ""
    }
}

private fun AnalyticsEvent.safeGetLastWorkingZipVersionOrDefault(context: Context): String {
    // This helper has no try; the default applies when the key is absent, and the elvis covers a
    // stored null.
    with(context.getSharedPreferences("zip_version_prefs", Context.MODE_PRIVATE)) {
        return getString("last_working_zip_version", "1.0.88") ?:  ""
    }
}
