package app.banner3;

/**
 * Shared singleton banner type; passes 0 to BannerType like the others.
 */
public final class FifthBannerType extends BannerType {
    public static final FifthBannerType INSTANCE = new FifthBannerType();

    public FifthBannerType() {
        super(0);
    }
}
