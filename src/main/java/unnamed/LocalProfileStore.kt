package unnamed

import android.content.Context
import android.content.SharedPreferences

/** The signed-in user's profile as kept on this device; logging out clears [prefs]. */
class LocalProfileStore(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("selrotec_local_profile", Context.MODE_PRIVATE)
}
