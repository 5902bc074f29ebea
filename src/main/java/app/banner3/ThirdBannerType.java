package app.banner3;

/**
 * Shared singleton banner type; passes 0 to BannerType like the others.
 */
public final class ThirdBannerType extends BannerType {
    public static final ThirdBannerType INSTANCE = new ThirdBannerType();

    public ThirdBannerType() {
        super(0);
    }
}
