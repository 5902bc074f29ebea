/*
 * Reports the current connection type, first as a name and then as a numeric code.
 * getNetworkTypeName checks the ACCESS_NETWORK_STATE permission, reads the active NetworkInfo and
 * maps Wi-Fi to "wifi" and mobile subtypes to a generation label; getNetworkType lowercases that
 * name and maps it to the documented codes. Both return a fallback instead of throwing.
 */
package app.network

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Process
import android.telephony.TelephonyManager

/** get information about the current network connection */
object NetworkUtils {
    /**
     * get current network type
     * code 0 - 2g
     * code 1 - 3g
     * code 2 - 4g
     * code 3 - wifi
     * code 4 - 5g
     *
     * @return the current network type
     */
    fun getNetworkType(context:Context):Int{
        return try {
            // Names outside the table, such as "-" for no connection or "Unknown", give -1; for
            // example an LTE link yields "4G", then "4g", then 2.
            when(getNetworkTypeName(context).lowercase()){
                "2g" -> 0
                "3g" -> 1
                "4g" -> 2
                "wifi" -> 3
                "5g" -> 4
                else -> -1

            }
        }
        catch (ignore:Throwable){
            -1
        }
    }
    /**
     * get the current network type
     * this method only work with the ACCESS_NETWORK_STATE permissions
     *
     *
     * @param context the current caller context
     * @return the network type
     */
    fun getNetworkTypeName(context: Context?): String {
        // A null context, a missing permission, an unmatched type or any exception all end in
        // "Unknown".
        if (context == null) {
            return "Unknown"
        }
        try {
            val perm = context.checkPermission(
                android.Manifest.permission.ACCESS_NETWORK_STATE,
                Process.myPid(),
                Process.myUid()
            )
            if (perm == PackageManager.PERMISSION_GRANTED) {
                val connectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // No active network, or one that is not connected, returns "-" rather than
                // "Unknown".
                val netInfo = connectivityManager.activeNetworkInfo ?: return "-"
                if (!netInfo.isConnected) {
                    return "-"
                }
                if (netInfo.type == ConnectivityManager.TYPE_WIFI) {
                    return "wifi"
                } else if (netInfo.type == ConnectivityManager.TYPE_MOBILE) {
                    return when (netInfo.subtype) {
                        // Mobile subtypes are grouped by generation: these older ones give "2G"
                        // and the list below gives "3G".
                        TelephonyManager.NETWORK_TYPE_1xRTT,
                        TelephonyManager.NETWORK_TYPE_EDGE,
                        TelephonyManager.NETWORK_TYPE_GPRS,
                        TelephonyManager.NETWORK_TYPE_IDEN,
                        TelephonyManager.NETWORK_TYPE_CDMA -> "2G"

                        TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_HSPAP ->
                            "3G"

                        // The NR subtype is only checked on API 29 and above; any other unlisted
                        // subtype gives "Unknown".
                        TelephonyManager.NETWORK_TYPE_LTE -> "4G"
                        else -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && netInfo.subtype == TelephonyManager.NETWORK_TYPE_NR) {
                            "5G"
                        } else "Unknown"
                    }
                } else {
                    return "Unknown"
                }
            } else {
                return "Unknown"
            }
        } catch (ignore: Throwable) {
        }
        return "Unknown"
    }
}
