package unnamed

import android.view.View
import com.selrotec.data.model.CameraModelDto

/** A tap on one of "my cameras" in the camera picker picks it (its details, in the home picker too). */
class CameraClickListener(
    private val showMore: Boolean,
    private val picker: CameraPickerView,
    private val camera: CameraModelDto,
    private val kind: Byte,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        picker.onSelectionChanged(camera)
    }
}
