package unnamed

typealias GridLayoutParams = androidx.recyclerview.widget.RecyclerView.LayoutParams
