/*
 * Applies a choice from a group picker on the development form, then redraws the form. Kind 0 sets
 * the push/pull level; any other kind sets the SKU id and that SKU's price, found across the
 * item's SKU lists for each scanner.
 */
package unnamed

import com.selrotec.NativeDevelopmentOrderActivity

/** A group's new push/pull level (kind 0) or chosen SKU id (kind 1) on the development form. */
class RowSelectAction(
    private val activity: NativeDevelopmentOrderActivity,
    private val position: Int,
    private val group: RollGroupInfo,
    private val kind: Byte,
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        val updated = when (kind.toInt()) {
            0 -> group.copy(pushPullLevel = p1 as Int)
            else -> group.copy(selectedSkuId = p1 as String?, priceCents = activity.spuByItem[group.id]?.skusByScanner.orEmpty()
                .flatMap { it.skus }.firstOrNull { it.id == p1 }?.priceCents)
        }
        // The update is computed first, but a position that has gone away drops it.
        if (position !in activity.items.indices) return
        activity.items = activity.items.toMutableList().also { it[position] = updated }
        // SKU choices set the adjusted flag; a push/pull change clears it.
        activity.skuAdjusted = kind.toInt() != 0
        activity.refreshForm()
    }
}
