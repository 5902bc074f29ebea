package app.banner3

/**
 * Shared singleton banner type; passes 0 to BannerType like the others.
 */
object MediumRectangle : BannerType(0)
