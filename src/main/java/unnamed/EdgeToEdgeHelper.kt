package unnamed

import android.app.Activity
import androidx.activity.ComponentActivity
import android.graphics.Color
import androidx.activity.enableEdgeToEdge
import androidx.activity.SystemBarStyle
import androidx.annotation.RequiresApi

/** Edge-to-edge setup, and the exits of screens that slide their own content out before finishing. */
object EdgeToEdgeHelper {
    /** androidx's default scrims for the navigation bar: translucent white, and translucent near-black. */
    val defaultLightScrim: Int = Color.argb(0xe6, 0xFF, 0xFF, 0xFF)

    val defaultDarkScrim: Int = Color.argb(0x80, 0x1b, 0x1b, 0x1b)

    fun enable(activity: ComponentActivity, statusBarStyle: SystemBarStyle, navigationBarStyle: SystemBarStyle) =
        activity.enableEdgeToEdge(statusBarStyle, navigationBarStyle)

    /** The content has already animated out, so the window closes without a transition of its own. */
    @RequiresApi(34)
    private fun prepareExit(activity: Activity) = activity.overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, 0, 0)

    @RequiresApi(34) fun prepareCloudSyncExit(activity: Activity) = prepareExit(activity)

    @RequiresApi(34) fun prepareConfirmExit(activity: Activity) = prepareExit(activity)

    @RequiresApi(34) fun prepareDevelopmentExit(activity: Activity) = prepareExit(activity)

    @RequiresApi(34) fun prepareMyOrdersExit(activity: Activity) = prepareExit(activity)

    @RequiresApi(34) fun preparePendingExit(activity: Activity) = prepareExit(activity)

    @RequiresApi(34) fun prepareSelectRollExit(activity: Activity) = prepareExit(activity)

    @RequiresApi(34) fun prepareSettingsExit(activity: Activity) = prepareExit(activity)

    @RequiresApi(34) fun prepareWebDavConfigExit(activity: Activity) = prepareExit(activity)

    @RequiresApi(34) fun prepareWebDavManageExit(activity: Activity) = prepareExit(activity)
}
