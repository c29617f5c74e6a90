package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.request.Disposable
import com.selrotec.R

/** A camera model row of the camera picker; finds its views by their ids. */
class CameraRowViewHolder(val owner: CameraPickerView, view: View) : RecyclerView.ViewHolder(view) {
    val coverImage: ImageView = view.findViewById<ImageView>(R.id.camera_row_cover_image)!!
    val titleText: TextView = view.findViewById<TextView>(R.id.camera_row_title_text)!!
    val alternateNameText: TextView = view.findViewById<TextView>(R.id.camera_row_film_model_text)!!
    val typeText: TextView = view.findViewById<TextView>(R.id.camera_row_status_text)!!
    val actionImage: ImageView = view.findViewById<ImageView>(R.id.camera_row_action_image)!!
    /** The cover load of the camera shown now, disposed when the row is rebound. */
    var coverRequest: Disposable? = null
}
