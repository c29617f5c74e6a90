/*
 * Supplies DiffUtil with identity and content checks for two lists of untyped items. The kind byte
 * picks the identity test: 0 compares SectionItemKeys keys, 1 KeyedItem keys, 2 ListEntry keys,
 * and any other value RowItemKeys keys, each after casting both items, so a list holding another
 * type fails with ClassCastException.
 */
package unnamed

import androidx.recyclerview.widget.DiffUtil

class DiffItemCallback(
    private val oldItems: List<Any?>,
    private val newItems: List<Any?>,
    private val alwaysChanged: Boolean,
    private val kind: Byte,
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldItems.size
    override fun getNewListSize(): Int = newItems.size
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Each kind compares the keys of its own item type
        return when (kind.toInt()) {
            0 -> SectionItemKeys.keyOf(oldItems[oldItemPosition] as SectionItem) ==
                SectionItemKeys.keyOf(newItems[newItemPosition] as SectionItem)
            1 -> (oldItems[oldItemPosition] as KeyedItem).key() == (newItems[newItemPosition] as KeyedItem).key()
            2 -> (oldItems[oldItemPosition] as ListEntry).key() == (newItems[newItemPosition] as ListEntry).key()
            else -> RowItemKeys.keyOf(oldItems[oldItemPosition] as RowItem) ==
                RowItemKeys.keyOf(newItems[newItemPosition] as RowItem)
        }
    }
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // With alwaysChanged set, every matched pair reports changed contents; otherwise equals
        // decides.
        return !alwaysChanged && oldItems[oldItemPosition] == newItems[newItemPosition]
    }
}
