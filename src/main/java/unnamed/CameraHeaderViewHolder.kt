package unnamed

import androidx.recyclerview.widget.RecyclerView

/** A brand header row of the camera picker. */
class CameraHeaderViewHolder(val owner: CameraPickerView, val headerView: BrandHeaderView) : RecyclerView.ViewHolder(headerView)
