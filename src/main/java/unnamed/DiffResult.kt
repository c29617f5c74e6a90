/*
 * Gives RecyclerView's DiffUtil.DiffResult a short name in this package.
 */
package unnamed

typealias DiffResult = androidx.recyclerview.widget.DiffUtil.DiffResult
