package unnamed

import android.content.Context
import android.view.View

/** The factory of the camera picker's top bar: the picker's own header, shown above its list. */
class HeightChangeHandler(private val picker: CameraPickerView, private val kind: Byte) : (Context) -> View {
    override fun invoke(context: Context): View {
        (picker.headerLayout.parent as? android.view.ViewGroup)?.removeView(picker.headerLayout)
        return picker.headerLayout
    }
}
