/*
 * Base class for every SDK test. Before each test it resets the SDK singleton, creates a temp data
 * directory for the server and points the SDK at that server through the nexdk.server property.
 * After the test it waits for the loader and analytics coroutines to finish, then closes the
 * server and resets again. Helpers write server answers as files, install packages, toggle
 * connectivity and run the main looper until a condition holds. Tests call initSdk or load an ad
 * unit, drive the looper through await or settle, then inspect server.received, prefs and views.
 */
package com.appnext.nexdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import ads.loader.LoaderScope
import app.ads.SemaphoreGate
import app.analytics.AnalyticsEventReporter
import app.analytics.CoroutineAnalyticsListener
import com.appnext.core.AppnextError
import com.appnext.nexdk.analytics.cache.roomdatabase.AnalyticsDatabase
import com.appnext.nexdk.callbacks.AdCallbacks
import java.io.File
import java.nio.file.Files
import java.time.Duration
import kotlinx.coroutines.Job
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.AdServerStub

/**
 * Each test gets a fresh SDK singleton, a stand-in ad server on 127.0.0.1 that the SDK's fixed
 * hosts point at, and a connected network.
 */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTest {
    protected val context: Application = RuntimeEnvironment.getApplication()
    /**
     * A getter, so after resetSdk the next access returns the newly created instance.
     */
    protected val sdk: AppnextSDK get() = AppnextSDK.getInstance()
    /**
     * The temp directory whose files the server answers with; serve and servePage write into it.
     */
    protected lateinit var data: File
    protected lateinit var server: AdServerStub

    @Before
    fun startServer() {
        // Also reset here, so no state left by an earlier test class carries over.
        resetSdk()
        data = Files.createTempDirectory("stub").toFile()
        server = AdServerStub(data)
        // The SDK reads this property for its fixed hosts, so it must be set before anything
        // initializes.
        System.setProperty("nexdk.server", server.url)
        online(true)
    }

    @After
    fun stopServer() {
        // A load still running holds the loader's lock, and an event still being flushed would
        // initialize the next test's SDK; let both finish on this test's main looper.
        val analytics = (AnalyticsEventReporter.listeners.single() as CoroutineAnalyticsListener).scope
        // Passes when neither scope has an active child job, so the next test cannot inherit a
        // held lock or a late event.
        await { listOf(LoaderScope.scope, analytics).all { s -> s.coroutineContext[Job]!!.children.none { it.isActive } } }
        server.close()
        System.clearProperty("nexdk.server")
        resetSdk()
    }

    protected fun resetSdk() {
        // Clearing the static INSTANCE field makes getInstance build a new SDK.
        AppnextSDK::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        // Not closed: Room deadlocks when a close meets a first open on another thread.
        AnalyticsDatabase.instance = null
        // Cleared so permits taken by an earlier test cannot block this one's loads.
        SemaphoreGate.semaphores.clear()
    }

    protected fun online(connected: Boolean) {
        val cm = context.getSystemService(ConnectivityManager::class.java)!!
        // With no capabilities added the network counts as offline.
        val caps = ShadowNetworkCapabilities.newInstance()
        if (connected) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        // Applies the capabilities to the active network, where the SDK checks connectivity.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Initializes the SDK and waits for its init sequence to finish. */
    protected fun initSdk() {
        sdk.initialize(context)
        // A non-empty userAgent marks the end of the init sequence.
        await { sdk.userAgent.isNotEmpty() }
    }

    /** Runs the main looper until the condition holds. */
    protected fun await(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        // The condition is checked before any idling, so a condition that already holds returns at
        // once.
        while (!condition()) {
            // Each round runs 10 ms of main looper time, then sleeps 10 ms so background threads
            // advance.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            // The failure message lists every request the server got, to show how far the SDK got.
            if (System.currentTimeMillis() > end) fail("condition not met in $timeoutMs ms; server got ${server.requests}")
            Thread.sleep(10)
        }
    }

    /** Lets queued background and main-thread work run for a while. */
    protected fun settle(ms: Long = 300) {
        // Runs for the full duration whatever happens, unlike await.
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /** Shows the view in an activity, as a host app would. */
    protected fun <T : View> attach(view: T): T {
        // Robolectric's setup drives the activity to resumed before the view is set as its
        // content.
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(view)
        return view
    }

    protected fun install(packageName: String) {
        // Only the package name is set; enough for the SDK's installed-app filtering.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { this.packageName = packageName })
    }

    /**
     * The file name is the request path the server answers with this content.
     */
    protected fun serve(name: String, content: String) = File(data, name).writeText(content)

    /** An offer as the ad server sends it. */
    protected fun offer(
        pkg: String, goal: String = "new", bannerId: String = "b-$pkg", ecpm: String = "2500",
        urlApp: String = "${server.url}/click?q=&layout=", pixelImp: String = "${server.url}/imp?q=&layout="
    ) = """{"androidPackage":"$pkg","campaignGoal":"$goal","bannerId":"$bannerId","ecpm":"$ecpm",
        "market_url":"market://details?id=$pkg","campaignId":"c-$pkg","categories":"Games","title":"T $pkg",
        "urlApp":"$urlApp","pixelImp":"$pixelImp"}"""

    /** The offers answer: the config and the apps. */
    protected fun serveOffers(vararg apps: String, config: String = "") =
        serve("OfferSdkApi.aspx", """{"config":{$config},"apps":[${apps.joinToString(",")}]}""")

    /**
     * Private-mode preferences of the test application, the same files the SDK writes.
     */
    protected fun prefs(name: String) = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /** Records what a banner reports. */
    protected class Recorder : AdCallbacks {
        // Callback names with their package or error text, as plain strings for list comparisons.
        val events = mutableListOf<String>()
        override fun onAdsLoadedSuccessfully() { events.add("loaded") }
        override fun onAdsLoadedError(error: AppnextError) { events.add("error:${error.errorMessage}") }
        override fun onViewLoadedSuccessfully() { events.add("viewLoaded") }
        override fun onAdClicked(packageName: String) { events.add("clicked:$packageName") }
        override fun onAdImpressionReceived(packageName: String) { events.add("impression:$packageName") }
        override fun onViewError(error: AppnextError) { events.add("viewError:${error.errorMessage}") }
    }
}
