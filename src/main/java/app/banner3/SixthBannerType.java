package app.banner3;

/**
 * Shared singleton banner type; passes 0 to BannerType like the others.
 */
public final class SixthBannerType extends BannerType {
    public static final SixthBannerType INSTANCE = new SixthBannerType();

    public SixthBannerType() {
        super(0);
    }
}
