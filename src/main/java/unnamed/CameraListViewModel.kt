/*
 * Holds state for a camera list: a nullable search query, a slot for a pending coroutine Job, and
 * a mutable camera list that starts empty and is mirrored as a read-only StateFlow in cameras.
 */
package unnamed

import androidx.lifecycle.ViewModel
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.repository.FilmRepository
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class CameraListViewModel @Inject constructor(
    val repository: FilmRepository
) : ViewModel() {

    // 搜索关键词
    var searchQuery: String? = null
    var pendingTask: Job? = null
    // 列表数据
    val _cameras = MutableStateFlow(emptyList<CameraModelDto>())
    val cameras = _cameras.asStateFlow()
}
