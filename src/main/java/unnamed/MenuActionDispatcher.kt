package unnamed

import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu

/** Runs the action stored under the clicked menu item's id (kind 0); other items are not handled. */
class MenuActionDispatcher(private val actions: Map<*, *>, private val kind: Byte) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val action = actions[item.itemId] as? Function0<*> ?: return false
        action.invoke()
        return true
    }
}
