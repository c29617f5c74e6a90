package unnamed

import androidx.recyclerview.widget.RecyclerView

/** A header row of the scanner picker. */
class ScannerHeaderViewHolder(val owner: ScannerPickerView, val headerView: BrandHeaderView) : RecyclerView.ViewHolder(headerView)
