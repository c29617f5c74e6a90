/*
 * Click handler for a camera row. Mode 0 or 1 selects the camera on the picker. Any other mode
 * hands the camera to the disposable-camera callback or to onSelectionChanged.
 */
package unnamed

import android.view.View
import com.selrotec.data.model.CameraModelDto

class CameraModelClickListener(
    private val host: CameraPickerView,
    private val camera: CameraModelDto,
    private val mode: Byte
) : View.OnClickListener {
    /** The action icon of a row: a one-time camera in one-time mode takes the disposable path. */
    constructor(host: CameraPickerView, oneTime: Boolean, holder: CameraRowViewHolder, camera: CameraModelDto) :
        this(host, camera, if (oneTime) 2 else 0)

    override fun onClick(view: View) {
        when (mode.toInt()) {
            0, 1 -> host.selectCamera(camera)
            else -> if (host.multiSelect && host.onDisposableCameraSelected != null &&
                camera.cameraType?.trim() == "一次性相机"
            ) {
                // Reached only when multi-select is on, the callback is set and the trimmed
                // cameraType matches the one-time type; a null cameraType fails the match.
                host.onDisposableCameraSelected?.invoke(camera)
            } else {
                host.onSelectionChanged.invoke(camera)
            }
        }
    }
}
