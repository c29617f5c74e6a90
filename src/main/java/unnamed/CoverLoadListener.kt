package unnamed

import android.util.Log
import coil.request.ErrorResult
import coil.request.ImageRequest
import com.selrotec.data.model.CameraModelDto

/** Logs a camera cover that failed to load in the camera picker. */
class CoverLoadListener(
    private val picker: CameraPickerView,
    private val camera: CameraModelDto,
    private val url: String,
) : ImageRequest.Listener {
    override fun onError(request: ImageRequest, result: ErrorResult) {
        Log.w("CameraPicker", "cover failed camera=${camera.id} url=$url", result.throwable)
    }
}
