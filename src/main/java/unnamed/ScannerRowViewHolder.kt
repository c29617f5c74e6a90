/*
 * Holds one scanner row's title, shop support tag and check icon, looked up once per view.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrotec.R

/** A scanner row of the scanner picker. */
class ScannerRowViewHolder(val owner: ScannerPickerView, view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Each lookup throws a NullPointerException at once if the row layout lacks the id.
     */
    val titleText: TextView = view.findViewById<TextView>(R.id.scan_result_title)!!
    val shopSupportTag: TextView = view.findViewById<TextView>(R.id.shop_support_tag)!!
    val checkImage: ImageView = view.findViewById<ImageView>(R.id.scan_result_action)!!
}
