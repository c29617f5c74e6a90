/*
 * Picks one of two location lookups by kind and returns its list to the calling coroutine. Kind 0
 * calls AlertDialogs.searchSuggestions with the view's context and its current coordinates. Any
 * other kind runs GeocodingSearchSuspendLambda on the IO dispatcher against the view's repository.
 */
package unnamed

import com.selrotec.data.model.LocationInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Location search run in a coroutine; any failure yields an empty list. */
class FetchLambda(
    private val view: LocationPickerView,
    private val query: String,
    private val kind: Byte // 0 = searchSuggestions, 1 = geocoding search
) : suspend (CoroutineScope) -> List<LocationInfo> {

    /** Runs the search selected by [kind]. */
    override suspend fun invoke(scope: CoroutineScope): List<LocationInfo> = when (kind) {
        0.toByte() -> fetchSuggestions()
        else -> fetchGeocoded()
    }

    private suspend fun fetchSuggestions(): List<LocationInfo> {
        return try {
            // Latitude and longitude go in as null when the view has no current location. The
            // result is cast to List<LocationInfo> without a check.
            AlertDialogs.searchSuggestions(
                view.context,
                query,
                view.currentLocation?.latitude,
                view.currentLocation?.longitude
            ) as List<LocationInfo>
        } catch (e: Throwable) {
            emptyList()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun fetchGeocoded(): List<LocationInfo> {
        return try {
            val repository = view.repository
            // withContext suspends this coroutine until the geocoding lambda finishes on
            // Dispatchers.IO, then resumes with its list.
            withContext(
                Dispatchers.IO,
                GeocodingSearchSuspendLambda(query, repository, null) as suspend CoroutineScope.() -> List<LocationInfo>
            )
        } catch (e: Throwable) {
            emptyList()
        }
    }
}
