package unnamed

typealias InsetsListener = android.widget.PopupMenu.OnMenuItemClickListener
