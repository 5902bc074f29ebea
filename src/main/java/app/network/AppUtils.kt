/*
 * Gathers helpers for network requests and ad data: request headers, package lookup, connectivity
 * checks, conversion of an app's ecpm to an ECPM record, MD5 hashing and a host check for ad URLs.
 * They share no state and can be called in any order, and most catch failures and fall back to a
 * default value instead of throwing.
 */
package app.network

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.webkit.WebSettings
import androidx.core.content.ContextCompat
import com.appnext.core.ECPM
import com.appnext.nexdk.domain.model.LightApp
import app.common.AppLogger
import java.security.MessageDigest

internal fun Context.buildHeaders(): LinkedHashMap<String, String> {
    // The user agent comes from WebView settings first and from the http.agent system property if
    // that throws.
    var userAgent = try {
        WebSettings.getDefaultUserAgent(this)!!
    } catch (ignore: Throwable) {
        AppLogger.logDebug("", data = "Cant retrieve getDefaultUserAgent")
        (try {
            System.getProperty("http.agent")
        }catch (ignore:Throwable){
            AppLogger.logDebug("", data = "Cant retrieve System.getProperty")
            ""
        })!!
    }

    val headers = LinkedHashMap<String, String>()
	try {
        headers.put("Accept-Encoding", "gzip")
        headers.put("User-Agent", userAgent)
        headers.put("Content-Type", "application/x-www-form-urlencoded")
    } catch (ignore: Throwable) {
        AppLogger.logDebug("", data = ignore.localizedMessage)
    }
    return headers

}

fun PackageManager.isPackageInstalled(packageName: String, flags: Int): Boolean {
    // From API 33 the flags go through PackageInfoFlags; both branches treat NameNotFoundException
    // as not installed.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        try {
            getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    } else {
        try {
            getPackageInfo(packageName, flags)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}

internal fun isInternetAvailable(context: Context): Boolean {
    var result = false

    try {
        val connectivityManager =
            ContextCompat.getSystemService(context.applicationContext, ConnectivityManager::class.java)

        val nw = connectivityManager?.activeNetwork

        val nwInfo = connectivityManager?.activeNetworkInfo

        val actNw = connectivityManager?.getNetworkCapabilities(nw)

        // No network and no legacy NetworkInfo means offline. When activeNetwork is null the
        // legacy type decides, with Wi-Fi or mobile counting as online; otherwise the network
        // needs both the internet and the validated capability.
        if ((nw == null || actNw == null) && nwInfo == null) return false

        if (nw == null) {
            result = when {
                nwInfo?.type == ConnectivityManager.TYPE_WIFI -> true
                nwInfo?.type == ConnectivityManager.TYPE_MOBILE -> true
                else -> false
            }
        } else {
            result = when {

                actNw?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true -> {
                    actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                }

                else -> false
            }
        }

    } catch (ex: Throwable) {
        AppLogger.logError("IsInterNetAvailable", data = ex.message.toString())
    }

    return result
}

internal fun LightApp.toEcpm(): ECPM {
    val ecpm = ecpm.toFloat()
    // ecpmOne is the value divided by 1000, for example 2500 gives 2.5; zero stays zero.
    val ecpmOne = if (ecpm != 0.0f) ecpm / 1000 else 0.0f
    return ECPM(
        ecpm,
        ecpmOne,
        bannerId,
        androidPackage,
        if (campaignGoal == "new") market_url else androidPackage,
        campaignId,
        categories
    )
}

fun String.md5(): String {
    return try {
        val md = MessageDigest.getInstance("MD5")
        val digest = md.digest(this.toByteArray())
        // Each byte becomes two lowercase hex digits, so the result is 32 characters long.
        digest.joinToString("", transform = ByteToHex)
    } catch (e: Exception) {
        this // Return original string if MD5 fails
    }
}

fun isAppnextUrl(url: String): Boolean {
    return try {
        val uri = Uri.parse(url)
        val host = uri.host ?: return false
        uri.path ?: return false
        val protocol = uri.scheme

        protocol == "https" && host.endsWith(".appnext.com")
    } catch (e: Exception) {
        false
    }
}
