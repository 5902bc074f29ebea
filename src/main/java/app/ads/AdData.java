/*
 * Interface for one ad's display text, images, click target, package, ad unit, category, placement
 * and install state, plus a signature-based enabled check.
 */
package app.ads;

import app.banner3.BannerType;

public interface AdData{

    /**
     * The rule comparing previousSignature belongs to each implementation.
     */
    boolean isEnabledFor(String previousSignature);
    String getTitle();
    String getDescription();
    String getImageUrl();
    String getIconUrl();
    String getClickUrl();
    String getPackageName();
    String getAdUnitId();
    String getCategory();
    String getButtonText();
    BannerType getPlacement();
    boolean isInstalled();
}
