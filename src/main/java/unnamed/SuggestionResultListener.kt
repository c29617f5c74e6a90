/*
 * Turns map search suggestions into LocationInfo values and hands the list to a callback.
 */
package unnamed

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener
import com.baidu.mapapi.search.sug.SuggestionResult
import com.selrotec.data.model.LocationInfo

/** Hands the suggested places of a query, as locations, to [onResult]. */
class SuggestionResultListener(private val onResult: (List<Any?>) -> Unit) : OnGetSuggestionResultListener {
    override fun onGetSuggestionResult(result: SuggestionResult) {
        // Suggestions without a point are dropped because their coordinates are needed; when none
        // remain, the callback gets an empty list.
        onResult(result.getAllSuggestions().filter { it.pt != null }.map {
            LocationInfo(it.pt.latitude, it.pt.longitude, it.address, null, null, it.city, it.district, it.key, false)
        })
    }
}
