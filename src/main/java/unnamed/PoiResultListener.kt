package unnamed

import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch
import com.selrotec.data.model.LocationInfo
import java.util.concurrent.atomic.AtomicInteger

/**
 * Collects the places of one keyword's nearby search; the last search to answer hands the whole
 * list, without duplicate names, to [onResult].
 */
class PoiResultListener(
    private val poiSearch: PoiSearch,
    private val remaining: AtomicInteger,
    private val results: MutableList<Any?>,
    private val onResult: (List<Any?>) -> Unit,
) : OnGetPoiSearchResultListener {
    override fun onGetPoiResult(result: PoiResult) {
        for (poi in result.getAllPoi()) {
            results.add(LocationInfo(poi.location?.latitude, poi.location?.longitude, poi.address, null, poi.province, poi.city, poi.area, poi.name, false))
        }
        poiSearch.destroy()
        if (remaining.decrementAndGet() == 0) {
            onResult(synchronized(results) { results.distinctBy { (it as LocationInfo).name } })
        }
    }
}
