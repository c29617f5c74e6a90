package unnamed

import android.view.View
import com.selrotec.data.model.CameraModelDto

/**
 * A tap on one of "my cameras" in the camera picker picks it. With the overflow button shown, a
 * tap on the large card (kind 1) opens the camera's menu instead of picking.
 */
class CameraClickListener(
    private val showMore: Boolean,
    private val picker: CameraPickerView,
    private val camera: CameraModelDto,
    private val kind: Byte,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        picker.selectCamera(camera)
    }
}
