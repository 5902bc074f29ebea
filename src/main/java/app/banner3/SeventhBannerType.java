package app.banner3;

/**
 * Shared singleton banner type; passes 0 to BannerType like the others.
 */
public final class SeventhBannerType extends BannerType {
    public static final SeventhBannerType INSTANCE = new SeventhBannerType();

    public SeventhBannerType() {
        super(0);
    }
}
