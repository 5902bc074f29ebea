/*
 * Downloads a zip over HTTP, checks its MD5 against an expected hex string, and extracts its files
 * flat into filesDir/www/<version>. downloadAndExtract runs the request on the IO dispatcher,
 * hashes the bytes and then calls unzip. Every failure is logged, reported to analytics where
 * relevant and rethrown. An error report is launched on this class's own scope, so reporting does
 * not delay the throw. Extraction refuses to run until the SDK reports it is initialized.
 */
package app.update

import android.content.Context
import app.analytics.AnalyticsEventReporter
import app.common.AppLogger
import app.network.api.BinaryRequest
import app.network.api.ErrorResult
import app.network.api.SuccessResult
import com.appnext.nexdk.AppnextSDK
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ZipUpdater(context: Context) {

    companion object {
        private const val TAG = "UPDATE_SEQUENCE"
    }

    /**
     * Used only to fire error reports without suspending the caller; SupervisorJob keeps one
     * failed report from cancelling the others.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Reads the stream in 1 KB chunks until EOF. "%032x" zero-pads the positive BigInteger, so the
     * result is always 32 lowercase hex characters and a digest starting with 0x0a keeps its
     * leading zero.
     */
    private fun computeMd5(inputStream: ByteArrayInputStream): String {
        try {
            val digest = MessageDigest.getInstance("MD5")
            val buffer = ByteArray(1024)
            var bytesRead: Int
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                digest.update(buffer, 0, bytesRead)
            }
            val hashBytes = digest.digest()
            return String.format("%032x", BigInteger(1, hashBytes))
        } catch (e: Exception) {
            AppLogger.logError(TAG, "MD5 calculation failed: ${e.message}")
            throw e
        }
    }

    suspend fun downloadAndExtract(zipUrl: String, zipVersionToDownload: String?, context: Context, expectedMd5: String) {
        try {
            AppLogger.logInfo(TAG, "---------DOWNLOAD------------ download started for zip version $zipVersionToDownload at url: $zipUrl")

            val response = withContext(Dispatchers.IO) {
                val request = BinaryRequest(
                    method = "GET",
                    url = zipUrl,
                    headers = emptyMap(),
                    formData = null,
                    body = null
                )
                request.execute()
            }
            // Only SuccessResult and ErrorResult continue; any other result returns silently, with
            // no hash, extraction or report. The cast expects the success data to be a ByteArray.
            val zipBytes =
                when (response) {
                    is SuccessResult -> {
                        response.data as ByteArray
                    }

                    is ErrorResult -> {
                        AppLogger.logError(TAG, "---------DOWNLOAD------------ Failed: ${response.exception.message}")
                        AnalyticsEventReporter.reportEvent(context, "zip_download_failure", action = "action")
                        throw IOException("Failed to download file: ${response.exception.message}")
                    }

                    else -> {
                        return
                    }
                }
            AppLogger.logInfo(TAG, "---------DOWNLOAD------------ download finished")
            // A separate stream is used for hashing because zipBytes is read again for extraction.
            val inputStreamForMd5 = ByteArrayInputStream(zipBytes)
            val computedMd5 = try {
                computeMd5(inputStreamForMd5)
            } catch (e: Exception) {
                AppLogger.logError(TAG, "MD5 calculation error: ${e.message}")
                AnalyticsEventReporter.reportEvent(context, "invalid_checksum", action = "action")
                throw e
            }

            // The string comparison is case-sensitive, so expectedMd5 must be lowercase hex to
            // match.
            if (computedMd5 != expectedMd5) {
                AppLogger.logInfo(TAG, "---------MD5------------ error: $computedMd5 != $expectedMd5")
                AnalyticsEventReporter.reportEvent(context, "invalid_checksum", action = "action")
                throw IOException("MD5 checksum mismatch.")
            }

            AppLogger.logInfo(TAG, "---------MD5------------ md5 comparison finished successfully")
            try {

                val targetDir = File(context.filesDir, "www")
                // With a null version nothing is extracted, yet the call still returns normally
                // after a passing checksum.
                if (zipVersionToDownload != null) {
                    val unzipDir  = File(targetDir, zipVersionToDownload)
                    unzip(zipBytes.inputStream().buffered(), unzipDir)
                }

            } catch (e: Exception) {
                AppLogger.logError(TAG, "Unzip failure: ${e.message}")
                AnalyticsEventReporter.reportEvent(context, "zip_download_failure", action = "action")
                throw e
            }

        } catch (e: Exception) {
            AppLogger.logError(TAG, "downloadAndExtract crashed: ${e.message}")
            scope.launch {
                DownloadErrorReporter(e).report()
            }
            throw e
        }
    }

    private fun unzip(inputStream: BufferedInputStream, targetDirectory: File) {
        AppLogger.logInfo(TAG, "---------UNZIP------------ unzip started")

        // The check runs before any directory is created, so an uninitialized SDK leaves the
        // filesystem untouched.
        if (!AppnextSDK.getInstance().isInitialized()) {
            AppLogger.logError("Appnext", "SDK not Initilized unzip")
            throw IOException("SDK not initialized")
        }
        try {
            if (!targetDirectory.exists()) {
                // The result of mkdirs is not used; existence is checked again to detect failure.
                targetDirectory.mkdirs()
                if (!targetDirectory.exists()) {
                    AppLogger.logError(TAG, "Failed creating target directory")
                    throw IOException("Failed to create target directory")
                }
            }
        } catch (e: Exception) {
            AppLogger.logError(TAG, "Failed creating unzip directory: ${e.message}")
            throw e
        }

        ZipInputStream(inputStream).use { zipInputStream ->
            val buffer = ByteArray(1024)
            var entry: ZipEntry? = null
            try {
                // The loop keeps the current entry in entry, and nextEntry returns null after the
                // last one.
                while (zipInputStream.nextEntry?.also { entry = it } != null) {
                    val currentEntry = entry ?: continue
                    AppLogger.logDebug("UNZIP_LOG", "Processing zip entry: ${currentEntry.name}")
                    if (!currentEntry.isDirectory) {
                        // Only the last path segment is kept. For example, "a/b/index.html" is
                        // written to targetDirectory/index.html, and same-named files from
                        // different folders overwrite each other in entry order.
                        val fileName = File(currentEntry.name).name
                        if (fileName.startsWith(".")) {
                            AppLogger.logDebug("UNZIP_LOG", "Ignoring hidden file: ${currentEntry.name}")
                            continue
                        }
                        if (currentEntry.name.startsWith("__MACOSX")) {
                            AppLogger.logDebug("UNZIP_LOG", "Ignoring MACOSX entry: ${currentEntry.name}")
                            continue
                        }
                        if (fileName.isBlank()) continue
                        val outputFile = File(targetDirectory, fileName)
                        AppLogger.logDebug("UNZIP_LOG", "Extracting: ${currentEntry.name} -> ${outputFile.name}")
                        FileOutputStream(outputFile).use { fileOutputStream ->
                            var len: Int
                            // ZipInputStream.read returns -1 at the end of the current entry, so
                            // this copies one entry at a time.
                            while (zipInputStream.read(buffer).also { len = it } != -1) {
                                fileOutputStream.write(buffer, 0, len)
                            }
                        }
                    }
                }

                AppLogger.logInfo(TAG, "---------UNZIP------------ unzip finished")
            } catch (e: Exception) {
                // Any extraction failure is replaced by a generic IOException, so the original
                // cause reaches only the log and the launched report.
                scope.launch {
                    UnzipErrorReporter(e).report()
                }
                AppLogger.logInfo(TAG, "---------UNZIP------------ error : $e")
                throw IOException("UNZIP FAILED.")
            }
        }
    }
}
