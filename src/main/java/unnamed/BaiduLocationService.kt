package unnamed

import android.content.Context
import com.baidu.mapapi.search.sug.SuggestionSearch

/**
 * Place search around a roll's location through the Baidu map SDK: the keywords a nearby search
 * runs, and one suggestion search shared by the app.
 */
class BaiduLocationService private constructor(private val context: Context) {
    /** One nearby search runs per keyword. */
    val poiKeywords: List<String> = listOf("地点")

    val suggestionSearch: SuggestionSearch by lazy { SuggestionSearch.newInstance() }

    /** Searches need the user's privacy consent, given on the first start. */
    fun isAvailable(): Boolean =
        context.getSharedPreferences("privacy_prefs", Context.MODE_PRIVATE).getBoolean("is_privacy_agreed", false)

    companion object {
        @Volatile
        private var instance: BaiduLocationService? = null

        @JvmStatic
        fun getInstance(context: Context): BaiduLocationService =
            instance ?: synchronized(this) {
                instance ?: BaiduLocationService(context.applicationContext).also { instance = it }
            }
    }
}
