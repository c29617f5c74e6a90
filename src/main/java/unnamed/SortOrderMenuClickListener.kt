package unnamed

import android.view.MenuItem

/**
 * A sort entry of the gallery's sort menu: choosing the current order again flips its direction,
 * choosing another order starts it descending.
 */
class SortOrderMenuClickListener(
    private val order: SortOrder,
    private val view: MediaStoreGalleryView,
) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val ascending = if (view.sortOrder == order) !view.isSelectionEnabled else false
        view.onSortChanged?.invoke(order, ascending)
        return true
    }
}
