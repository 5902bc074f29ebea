package com.appnext.nexdk.callbacks

import androidx.annotation.Keep

/**
 * The load and the view callbacks of a banner together.
 */
@Keep
interface AdCallbacks : AdLoadCallbacks, AdViewCallbacks
