package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.FrameLayout
import com.selrotec.data.model.CameraModelDto

/** The large card of one of "my cameras": a dark rounded panel the picker fills with the camera. */
@SuppressLint("ViewConstructor")
class CameraCoverCard(context: Context, val source: Any?, val camera: CameraModelDto, dark: Boolean) : FrameLayout(context) {
    init {
        background = GradientDrawable().apply {
            cornerRadius = 26 * resources.displayMetrics.density
            setColor(if (dark) Color.rgb(44, 44, 46) else Color.rgb(58, 58, 60))
        }
    }
}
