/*
 * Drives the example activity in a Robolectric test. Offer files are copied into a temporary
 * directory with the local server's address filled in, the SDK's server property is pointed at
 * that server, and the shadow network is given internet access. The main looper is then pumped
 * until four log entries arrive or twenty seconds pass, and both the log and the server's received
 * requests are printed.
 */
package example

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.AdServerStub

/**
 * Runs [ExampleActivity] under Robolectric against the stand-in ad server, which answers with the
 * offers in example/data, and prints what came back and what the server received.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {

    @Test
    fun run() {
        val data = Files.createTempDirectory("example").toFile()
        AdServerStub(data).use { server ->
            File("example/data").listFiles()!!.forEach {
                // Every "{server}" placeholder in each data file becomes the running server's URL,
                // so links inside the offers lead back to it.
                File(data, it.name).writeText(it.readText().replace("{server}", server.url))
            }
            // serverUrl reads this property on every call, so each fixed SDK host is redirected to
            // this server while its path is kept.
            System.setProperty("nexdk.server", server.url)
            // Gives the active network the internet and validated capabilities before the activity
            // starts its requests.
            online()

            val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
            val end = System.currentTimeMillis() + 20_000
            // Stops at four entries, one per request if each answers once, or at the deadline; the
            // looper is advanced in 10 ms steps because callbacks posted to the main thread run
            // only when it is idled.
            while (activity.log.size < 4 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
                Thread.sleep(10)
            }

            println("\nWhat came back:")
            activity.log.forEach { println("  $it") }
            println("\nWhat the stand-in ad server received:")
            server.requests.forEach { println("  ${it.method} ${it.path}?${it.query}") }
        }
    }

    private fun online() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }
}
