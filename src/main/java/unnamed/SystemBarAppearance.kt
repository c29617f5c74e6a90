package unnamed

import android.content.res.Configuration
import android.content.res.Resources
import androidx.activity.SystemBarStyle

/**
 * A system bar style from its scrims and night mode: UI_MODE_NIGHT_NO forces the light style,
 * UI_MODE_NIGHT_YES the dark one, and any other value follows [detectDarkMode].
 */
fun SystemBarAppearance(lightScrim: Int, darkScrim: Int, nightMode: Int, detectDarkMode: (Resources) -> Boolean): SystemBarStyle =
    when (nightMode) {
        Configuration.UI_MODE_NIGHT_NO -> SystemBarStyle.light(lightScrim, darkScrim)
        Configuration.UI_MODE_NIGHT_YES -> SystemBarStyle.dark(darkScrim)
        else -> SystemBarStyle.auto(lightScrim, darkScrim, detectDarkMode)
    }
