package unnamed

import android.content.res.Configuration
import android.content.res.Resources

/** Tells whether the resources' configuration is in night mode. */
class DarkModeDetector(private val kind: Int) : (Resources) -> Boolean {
    override fun invoke(resources: Resources): Boolean =
        (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
}
