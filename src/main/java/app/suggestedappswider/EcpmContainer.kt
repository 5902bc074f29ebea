/*
 * Wraps an ECPM so it can travel as an AppnextSuggestedAppsWiderDataContainer.
 */
package app.suggestedappswider

import com.appnext.core.ECPM
import com.appnext.suggestedappswider.AppnextSuggestedAppsWiderDataContainer

class EcpmContainer(override val ecpm: ECPM) : AppnextSuggestedAppsWiderDataContainer
