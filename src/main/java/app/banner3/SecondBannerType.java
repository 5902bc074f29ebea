package app.banner3;

/**
 * Shared singleton banner type; passes 0 to BannerType like the others.
 */
public final class SecondBannerType extends BannerType {
    public static final SecondBannerType INSTANCE = new SecondBannerType();

    public SecondBannerType() {
        super(0);
    }
}
