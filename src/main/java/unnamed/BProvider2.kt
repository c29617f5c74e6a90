package unnamed

import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu
import com.selrotec.data.repository.FilmRollSortOption

/**
 * The click listener of the home sort menu: the item id is the index of its entry in [options],
 * whose first value is the sort option handed to the list's sort callback.
 */
class BProvider2(
    private val options: List<Pair<Any?, Any?>>,
    private val target: Any?,
    @Suppress("unused") private val kind: Byte,
) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val option = options.getOrNull(item.itemId)?.first as? FilmRollSortOption ?: return false
        (target as HomeRollListView).onSortSelected(option)
        return true
    }
}
