package unnamed

import android.content.Context

/** How imported photos are kept: copied into the app, or referenced where they are. */
enum class AppStores(val prefValue: String) {
    COPY("copy"),
    REFERENCE("reference");

    val importMode: AppStores get() = this

    companion object {
        /** The in-memory bitmap cache that a cache clean-up empties. */
        val memoryLruCache: BitmapLruCache? get() = SelrotecHelpers2.bitmapCache

        @JvmStatic
        fun readImportMode(context: Context): AppStores = fromPreferences(context)

        /** The stored mode under "photo_import_mode"; missing or unknown values read as COPY. */
        @JvmStatic
        fun fromPreferences(context: Context): AppStores {
            val id = context.getSharedPreferences("selrotec_prefs", Context.MODE_PRIVATE).getString("photo_import_mode", "copy")
            return entries.find { it.prefValue == id } ?: COPY
        }
    }
}
