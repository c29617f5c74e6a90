package unnamed

typealias ScrollListenerBase = androidx.recyclerview.widget.RecyclerView.OnScrollListener
