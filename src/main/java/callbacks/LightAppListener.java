/*
 * Callback pair reporting either a loaded LightApp or the load error.
 */
package callbacks;

import com.appnext.core.AppnextError;
import com.appnext.nexdk.domain.model.LightApp;

public interface LightAppListener {
    void onLightAppLoaded(LightApp app);
    void onLoadError(AppnextError err);
}
