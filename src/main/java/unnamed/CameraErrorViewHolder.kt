/*
 * Holds the error row's title and subtitle views, looked up once; the !! makes construction fail
 * if either id is missing.
 */
package unnamed

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrotec.R

/** The load-error row of the camera picker. */
class CameraErrorViewHolder(val owner: CameraPickerView, view: View) : RecyclerView.ViewHolder(view) {
    val titleText: TextView = view.findViewById<TextView>(R.id.camera_error_title)!!
    val subtitleText: TextView = view.findViewById<TextView>(R.id.camera_error_subtitle)!!
}
