package unnamed

import android.content.Context
import android.content.SharedPreferences

/** The contact sheet's stored choices: whether sheets are laid out wide (landscape strips). */
class ContactSheetCallbacks(context: Context) {
    val preferences: SharedPreferences = context.applicationContext.getSharedPreferences("selrotec_prefs", Context.MODE_PRIVATE)

    fun isWideLayoutEnabled(): Boolean = preferences.getBoolean("contact_sheet_force_landscape_portrait", false)

    fun setWideLayoutEnabled(enabled: Boolean) {
        preferences.edit().putBoolean("contact_sheet_force_landscape_portrait", enabled).apply()
    }
}
