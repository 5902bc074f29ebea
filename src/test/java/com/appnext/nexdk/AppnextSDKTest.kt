/*
 * Tests SDK startup and consent. The first test shows that initialize builds the repository once.
 * It also shows that a first start of a version clears cached config and records the version,
 * while a restart of that version keeps caches. The second tracks the consent flag through prefs
 * and its effect on the advertising id.
 */
package com.appnext.nexdk

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class AppnextSDKTest : SdkTest() {

    @Test
    fun initializeBuildsTheRepositoryOnceAndRunsTheInitSequence() {
        assertFalse(sdk.isInitialized())
        // An old cached config, placed before the first start.
        prefs("sharedPrefsCache").edit().putString("config_shared_data", "old").commit()

        initSdk()

        assertTrue(sdk.isInitialized())
        assertEquals("3.0.0.15", sdk.getSDKVersion())
        // A first start clears the old caches and records the SDK version.
        assertEquals("3.0.0.15", prefs("zip_version_prefs").getString("key_sdk_version", ""))
        assertFalse(prefs("sharedPrefsCache").contains("config_shared_data"))
        val repository = sdk.sdkRepository
        sdk.initialize(context)
        // A second initialize keeps the same repository instance.
        assertSame(repository, sdk.sdkRepository)

        // The next start of the same version clears nothing.
        prefs("sharedPrefsCache").edit().putString("config_shared_data", "kept").commit()
        resetSdk()
        initSdk()
        assertEquals("kept", prefs("sharedPrefsCache").getString("config_shared_data", ""))
    }

    @Test
    fun consentIsStoredAndWithoutItTheAdvertisingIdIsZeros() {
        // Consent is true when nothing has been stored.
        assertTrue(sdk.hasConsent())
        // A refusal given before initialize is kept.
        sdk.setConsent(false)
        assertFalse(sdk.hasConsent())
        initSdk()
        assertFalse(prefs("SdkPrefs").getBoolean("user_consent", true))
        sdk.setConsent(true)
        assertTrue(sdk.hasConsent())

        sdk.setConsent(false)
        assertFalse(sdk.hasConsent())
        assertFalse(prefs("SdkPrefs").getBoolean("user_consent", true))
        assertEquals(ZEROS, sdk.getGAID(context))
        // Without consent the zeros id is returned and the cached gaid stays null.
        assertNull(sdk.gaid)

        sdk.setConsent(true)
        assertTrue(sdk.hasConsent())
        // With consent, Play services is asked; it is absent here, so zeros are cached.
        assertEquals(ZEROS, sdk.getGAID(context))
        assertEquals(ZEROS, sdk.gaid)
    }

    private companion object {
        const val ZEROS = "00000000-0000-0000-0000-000000000000"
    }
}
