/*
 * Sealed banner kinds, each carrying a numeric id, mapped by exhaustive when expressions to a
 * display name, a banner code and a placement code. Adding a subtype stops every when here from
 * compiling until it is handled.
 */
package app.banner3

sealed class BannerType(val id: Int) {
    final override fun toString(): String = when (this) {
        is SmallBanner -> "SmallBanner"
        is LargeBanner -> "LargeBanner"
        is MediumRectangle -> "MediumRectangle"
        is SuggestedApps -> "SuggestedApps"
        is SuggestedAppsBanner -> "SuggestedAppsBanner"
        is NativeAds -> "NativeAds"
        is None -> "None"
    }

    fun getBannerCode(): String = when (this) {
        is SmallBanner -> "1002"
        is LargeBanner -> "1012"
        is MediumRectangle -> "1022"
        is SuggestedApps -> "1202"
        is NativeAds -> "1302"
        is SuggestedAppsBanner -> "972"
        None -> "None"
    }

    /**
     * Every kind except None shares one placement code, and None returns the literal text "None"
     * here as in getBannerCode.
     */
    fun getPlacementCode(): String = when (this) {
        is SmallBanner, is LargeBanner, is MediumRectangle,is NativeAds, is SuggestedAppsBanner, is SuggestedApps ->"302"
        None ->"None"
    }
}
