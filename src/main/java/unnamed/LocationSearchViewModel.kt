package unnamed

import com.selrotec.data.repository.FilmRepository
import javax.inject.Inject

class LocationSearchViewModel @Inject constructor(
    val filmRepository: FilmRepository,
) : BaseViewModel() {
    /**
     * The list starts empty. locationsState wraps this same store.
     */
    val locationsFlow = StateStores.mutableOf(emptyList<Any>())
    val locationsState = StateHolder(locationsFlow)
    var searchQuery: String? = null
    var searchJob: SearchJobHandle? = null
}
