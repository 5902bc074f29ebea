/*
 * Encodes one map entry as a UTF-8 URL-encoded key=value pair, e.g. ("q", "a b") gives "q=a+b".
 */
package app.network.api

import java.net.URLEncoder

object FormEntryEncoder : (Map.Entry<*, *>) -> String {
    /**
     * A key that is not a String throws ClassCastException, and a null value is encoded as the
     * text null.
     */
    override fun invoke(entry: Map.Entry<*, *>): String =
        URLEncoder.encode(entry.key as String, "UTF-8") +
                "=" +
                URLEncoder.encode(entry.value.toString(), "UTF-8")
}
