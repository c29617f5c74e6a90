package unnamed

import com.selrotec.data.model.CameraModelDto

/** Camera models by trimmed id, and by each display alias ("brand name"). */
data class CameraModelMap(
    val byId: Map<String, CameraModelDto>,
    val byAlias: Map<String, List<CameraModelDto>>,
)
