package app.banner3

/**
 * Shared singleton banner type; passes 0 to BannerType like the others.
 */
object SuggestedApps : BannerType(0)
