package app.banner3;

/**
 * Shared singleton banner type; passes 0 to BannerType like the others.
 */
public final class FourthBannerType extends BannerType {
    public static final FourthBannerType INSTANCE = new FourthBannerType();

    public FourthBannerType() {
        super(0);
    }
}
