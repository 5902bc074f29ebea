package app.network.api

import java.net.URLEncoder

/**
 * Form-data entry encoder used by binary requests.
 */
internal object FormEntryMapper {
    /**
     * Same encoding as FormEntryEncoder; a non-String key throws ClassCastException.
     */
    val encoder: (Map.Entry<*, *>) -> String = { entry ->
        URLEncoder.encode(entry.key as String, "UTF-8") +
                "=" +
                URLEncoder.encode(entry.value.toString(), "UTF-8")
    }
}
