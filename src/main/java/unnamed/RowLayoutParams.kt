package unnamed

typealias RowLayoutParams = androidx.recyclerview.widget.RecyclerView.LayoutParams
