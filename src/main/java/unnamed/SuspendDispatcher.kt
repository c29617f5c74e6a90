/*
 * Runs the confirm-order payment as one coroutine block: it casts its untyped order and activity,
 * builds payment lines, creates the order through the view model's data store, marks the rolls as
 * awaiting payment, and then starts payment. The steps are ordered so that the rolls carry the
 * order number before the payment app opens. An exception from any step shows a failure toast. The
 * finally block restores the submit button whatever the outcome.
 */
package unnamed

import android.app.Activity
import com.selrotec.NativeConfirmOrderActivity
import com.selrotec.data.remote.subscription.CreatePaymentOrderRequest
import com.selrotec.data.remote.subscription.PaymentCreateOrderItemPayload
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Pays a confirmed development order (kind 3): one payment line per roll group and per chosen
 * add-on, then the payment app; on success the rolls are bound to the lab and the page closes.
 */
class SuspendDispatcher(
    private val order: Any?,
    private val activity: Any?,
    private val phone: String?,
    continuation: Continuation<*>?,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val draft = order as ConfirmOrderDraft
        val act = activity as NativeConfirmOrderActivity
        val payments = act.viewModel.dataStore
        try {
            val lab = act.findLab()
            // Each roll group gives one line whose film info joins the name and the format with "
            // / " and skips blank parts; a blank format gives just the name. Add-ons with quantity
            // 0 are left out, and an add-on without a matching rule uses its SPU id as its name.
            val lines = draft.specs.map { group ->
                PaymentCreateOrderItemPayload(
                    filmInfo = listOf(group.displayName, group.formatText).filter { it.isNotBlank() }.joinToString(" / "),
                    process = buildDescription(group.processText, group.scanProcessText, group.selectedScannerModel.orEmpty()),
                    rollCount = group.rolls.size,
                    skuId = group.selectedSkuId,
                    filmModelId = group.rolls.firstOrNull()?.modelId,
                )
            } + act.selectedItems.filterValues { it.quantity > 0 }.map { (spuId, selection) ->
                PaymentCreateOrderItemPayload(
                    filmInfo = act.discountRules.firstOrNull { it.id == spuId }?.let { MspHelper.getSpuDisplayName(it, selection.skuId) } ?: spuId,
                    process = "",
                    rollCount = selection.quantity,
                    skuId = selection.skuId,
                )
            }
            // The recipient, phone and address are sent in the process field, joined with " · "; a
            // null phone gives an empty value after its label.
            val contact = listOf("收件人：${act.recipientName.trim()}", "收件手机号：${phone.orEmpty()}", "收货地址：${act.shippingAddress.trim()}")
            // getOrThrow turns a failed creation into an exception for the catch. productId falls
            // back to the first group's SKU and then to an empty string.
            val created = payments.submitOrder(
                CreatePaymentOrderRequest(
                    productId = draft.spuId ?: draft.specs.firstOrNull()?.selectedSkuId.orEmpty(),
                    source = "development_order",
                    items = lines,
                    developmentFilmInfo = draft.title,
                    developmentProcess = contact.joinToString(" · "),
                    phoneNumber = phone,
                    labId = lab?.id,
                    skuId = draft.specs.firstOrNull()?.selectedSkuId,
                    totalAmountCents = act.countItems(),
                )
            ).getOrThrow()
            // Until paid, the rolls hold the order as pending: their cards show it, and the order
            // refresh (OrderRefreshFallback) binds them to it once it is paid.
            for (roll in draft.specs.flatMap { it.rolls }) {
                // A roll missing from the repository is skipped. The development order number is
                // preferred over the payment order number, and the stored lab is kept when no lab
                // was found.
                val stored = act.viewModel.filmRepository.getFilmRollByIdSuspend(roll.id) ?: continue
                act.viewModel.filmRepository.updateFilmRoll(stored.copy(labId = lab?.id ?: stored.labId,
                    orderNumber = created.developmentOrderNumber ?: created.orderNo, rawStatus = "PENDING_PAYMENT"))
            }
            // A failed payment call counts as unpaid: the rolls stay pending and the page stays
            // open.
            val paid = payments.pay(act as Activity, created.orderNo).getOrDefault(false)
            if (!paid) {
                act.showToast("支付未完成，可在我的订单中继续支付")
                return
            }
            for (roll in draft.specs.flatMap { it.rolls }) {
                act.viewModel.bindRollToLab(roll.id, lab?.id, lab?.name ?: draft.labName)
            }
            // RESULT_OK tells the opening screen that the order was paid.
            act.setResult(Activity.RESULT_OK)
            act.finish()
        } catch (e: Exception) {
            act.showToast("下单失败: ${e.message}")
        } finally {
            // This also runs after the early return for an unpaid order, so the bottom bar is
            // always redrawn as not submitting.
            act.isSubmitting = false
            act.refreshBottomBar()
        }
    }
}
