/*
 * Compares dot-separated versions numerically, part by part, and returns true only when the first
 * is strictly greater.
 */
package app.update

object VersionUtils {
    fun isVersionNewer(versionToCheck: String, currentVersion: String): Boolean {
        val partsToCheck = versionToCheck.split(".")
        val partsCurrent = currentVersion.split(".")

        val maxLength = maxOf(partsToCheck.size, partsCurrent.size)

        for (i in 0 until maxLength) {
            val partToCheck = partsToCheck.getOrNull(i)?.toIntOrNull() ?: 0
            val partCurrent = partsCurrent.getOrNull(i)?.toIntOrNull() ?: 0

            when {
                partToCheck > partCurrent -> return true
                partToCheck < partCurrent -> return false
            }
        }

        return false
    }
}
