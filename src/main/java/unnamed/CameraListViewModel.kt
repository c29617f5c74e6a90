package unnamed

import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.repository.FilmRepository
import javax.inject.Inject

class CameraListViewModel @Inject constructor(
    val repository: FilmRepository
) : BaseViewModel() {

    // 搜索关键词
    var searchQuery: String? = null
    var pendingTask: TaskHandle? = null
    // 列表数据
    val _cameras = ValueFlows.mutable(emptyList<CameraModelDto>())
    /**
     * Wraps _cameras for read-only exposure. Writes still go through the public _cameras.
     */
    val cameras = ReadOnlyValueFlow(_cameras)
}
