package unnamed

import com.selrotec.data.model.CameraModelsListResponseDto

// Ignores its arguments and always succeeds with a default response.
val emptyCameraModelsFetcher: suspend (String, String, Int) -> Result<CameraModelsListResponseDto> =
    { _, _, _ -> Result.success(CameraModelsListResponseDto()) }
