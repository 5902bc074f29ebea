package app.banner3;

/**
 * Shared singleton banner type; passes 0 to BannerType like the others.
 */
public final class FirstBannerType extends BannerType {
    public static final FirstBannerType INSTANCE = new FirstBannerType();

    public FirstBannerType() {
        super(0);
    }
}
