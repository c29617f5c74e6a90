package unnamed

import androidx.recyclerview.widget.RecyclerView

/** A brand header row of the film list. */
class FilmHeaderViewHolder(val owner: FilmPickerView, val headerView: BrandHeaderView) : RecyclerView.ViewHolder(headerView)
