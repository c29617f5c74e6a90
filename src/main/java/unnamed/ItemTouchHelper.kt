/*
 * Lets code name RecyclerView's ItemTouchHelper without its full package.
 */
package unnamed

typealias ItemTouchHelper = androidx.recyclerview.widget.ItemTouchHelper
