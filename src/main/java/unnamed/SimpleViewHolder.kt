package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A holder for a row that is fully built when created and never rebound. */
class SimpleViewHolder(view: View) : RecyclerView.ViewHolder(view)
