package unnamed

typealias GridItemLayoutParams = androidx.recyclerview.widget.RecyclerView.LayoutParams
