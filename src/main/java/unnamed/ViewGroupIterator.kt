/*
 * Iterates a ViewGroup's children by index, reading childCount live. remove deletes the last
 * returned child and steps index back, so the following child is not skipped.
 */
package unnamed

import android.view.View
import android.view.ViewGroup

class ViewGroupIterator(@JvmField val group: ViewGroup) : MutableIterator<View> {
    @JvmField
    var index = 0

    override fun hasNext(): Boolean {
        return index < group.childCount
    }

    override fun next(): View {
        val child = group.getChildAt(index++)
        // A null child is turned into IndexOutOfBoundsException.
        return child ?: throw IndexOutOfBoundsException()
    }

    override fun remove() {
        group.removeViewAt(--index)
    }
}
