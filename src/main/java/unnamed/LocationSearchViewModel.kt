/*
 * ViewModel for location search state: an observable result list that starts empty and a read
 * wrapper over it, plus the current query and its search Job.
 */
package unnamed

import androidx.lifecycle.ViewModel
import com.selrotec.data.repository.FilmRepository
import javax.inject.Inject
import kotlinx.coroutines.Job

class LocationSearchViewModel @Inject constructor(
    val filmRepository: FilmRepository,
) : ViewModel() {
    val locationsFlow = StateStores.mutableOf(emptyList<Any>())
    val locationsState = StateHolder(locationsFlow)
    var searchQuery: String? = null
    var searchJob: Job? = null
}
