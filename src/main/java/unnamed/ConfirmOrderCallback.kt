/*
 * Receives values by kind. Kinds 0 to 4 store the input on the activity as shipping options,
 * discount flag, address, recipient name and phone. Kind 5 adds three prefilled text fields to a
 * layout, and any other kind fills a layout with summary rows. The activity's fields are the
 * shared state: kind 5 wires each field to a new callback of kind 2, 3 or 4, so edits flow back
 * into the property that prefilled it. The summary reads the selections, discount rules and
 * discount flag set earlier.
 */
package unnamed

import android.widget.LinearLayout
import com.selrotec.NativeConfirmOrderActivity

class ConfirmOrderCallback(val activity: NativeConfirmOrderActivity, val kind: Byte) : Function1<Any?, Unit> {

     override fun invoke(input: Any?) {
         when (kind.toInt()) {
             0 -> {
                 // Only the List type is checked at runtime, so elements of any type pass this
                 // cast.
                 @Suppress("UNCHECKED_CAST")
                 activity.shippingOptions = input as List<Any?>
             }

             1 -> {
                 // A null input is accepted here and later counts as no discount, since the price
                 // lookup compares with true.
                 activity.applyDiscount = input as Boolean?
             }

             2 -> {
                 activity.shippingAddress = input as String
             }
             3 -> {
                 activity.recipientName = input as String
             }
             4 -> {
                 activity.phoneNumber = input as String
             }
             5 -> {
                 val overlay = input as LinearLayout
                 activity.addTextField(overlay, "收货地址", activity.shippingAddress, 131073, false, ConfirmOrderCallback(activity, 2))
                 activity.addTextField(overlay, "姓名", activity.recipientName, 1, true, ConfirmOrderCallback(activity, 3))
                 activity.addTextField(overlay, "电话", activity.phoneNumber, 3, true, ConfirmOrderCallback(activity, 4))
             }
             else -> {
                 val root = input as LinearLayout
                 activity.addSummaryRow(root, "商品总价", SelrotecUtils.formatPriceYuan(activity.countItems()))
                 val pairsList = ArrayList<Pair<String, String>>()
                 val selections = activity.selectedItems
                 val entrySet = selections.entries
                 val iterator = entrySet.iterator()
                 while (iterator.hasNext()) {
                     val entry = iterator.next()
                     val spuId = entry.key
                     val selection = entry.value
                     val skuId = selection.skuId
                     var pair: Pair<String, String>? = null
                     // Selections with a quantity of zero or less produce no summary row.
                     if (selection.quantity > 0) {
                         val spu = activity.discountRules.firstOrNull { it.id == spuId }
                         if (spu == null) {
                             pair = null
                         } else {
                             // A missing price becomes 0. For example, a unit price of 1250 with
                             // quantity 3 passes 3750 to formatPriceYuan, and the name gets a "
                             // ×3" suffix.
                             val unitPrice = MspHelper.getUnitPriceCents(activity.discountRules, spuId, activity.applyDiscount == true, skuId) ?: 0
                             var baseName = MspHelper.getSpuDisplayName(spu, skuId)
                             if (selection.quantity > 1) {
                                 baseName = baseName + " ×" + selection.quantity
                             }
                             pair = Pair(baseName, SelrotecUtils.formatPriceYuan(unitPrice * selection.quantity))
                         }
                     }
                     if (pair != null) {
                         pairsList.add(pair)
                     }
                 }
                 val pairsIterator = pairsList.iterator()
                 while (pairsIterator.hasNext()) {
                     val pair = pairsIterator.next()
                     activity.addSummaryRow(root, pair.first, pair.second)
                 }
             }
         }
    }

}
