/*
 * Handles clicks for many screens through one listener: the kind byte picks a branch, and target
 * is cast to the type that branch expects. Most branches pass the click straight on to a callback,
 * a switch, an input or an activity. Kind 4 checks the order form, saves the contact fields and
 * starts payment in a coroutine. Kind 12 decides whether a film order may be sent or the user must
 * log in first. Other branches remove a WebDAV placeholder, pick or request a location, and show
 * or hide a password.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import com.google.android.material.materialswitch.MaterialSwitch
import kotlinx.coroutines.launch
import com.selrotec.MainActivity
import com.selrotec.NativeBaiduAuthActivity
import com.selrotec.NativeConfirmOrderActivity
import com.selrotec.NativeSelectFilmRollActivity
import com.selrotec.NativeWebDAVBrowserActivity

/**
 * The kind and the type of target must match the cast in that kind's branch, or the click throws
 * ClassCastException.
 */
class ClickDispatcher3(
    @JvmField val kind: Byte,
    @JvmField val target: Any?,
) : View.OnClickListener {
    @Suppress("UNCHECKED_CAST")
    override fun onClick(view: View?) {
        when (kind.toInt()) {
            // Nothing is cleared when searchInput is null; otherwise both the field text and the
            // controller's own input state are reset.
            0 -> { val c = target as SelectionController; c.searchInput?.let { it.text?.clear(); c.clearInput() } }
            1 -> (target as InputFieldState).clear()
            2 -> (target as MaterialSwitch).toggle()
            3 -> (target as NativeBaiduAuthActivity).finish()
            4 -> run {
                val activity = target as NativeConfirmOrderActivity
                val items = activity.selectedItems
                // Without loaded order data the click does nothing.
                val order = activity.orderData.value ?: return@run
                val addons = order.specs
                val hasAddons = order.enabled
                val phone = activity.phoneNumber.trim()
                // The trimmed value must be 11 digits, a 1 and then 3–9: "13812345678" passes,
                // "12812345678" fails.
                val isValidPhone = phone.isNotEmpty() && Regex("^1[3-9]\\d{9}$").matches(phone)
                if (!isValidPhone) {
                    activity.showToast("请输入正确的中国大陆手机号")
                    return@run
                }
                if (activity.shippingAddress.trim().isEmpty()) {
                    activity.showToast("请填写收货地址后再支付")
                    return@run
                }
                // A recipient name is required only when at least one item has a quantity above
                // zero.
                if (items.values.any { item -> item.quantity > 0 } && activity.recipientName.trim().isEmpty()) {
                    activity.showToast("选择附加服务时请填写收件人及收货地址")
                    return@run
                }
                // Every SPU that needs a return-shipping basis must have a selection
                val mode0Rules = activity.discountRules.filter { it.isReturnShippingBasisYes }
                // Only the first rule without a selection or with a blank skuId is named in the
                // toast.
                val unselectedRule = mode0Rules.firstOrNull { r ->
                    val selection = items[r.id]
                    selection == null || selection.skuId.isBlank()
                }
                if (unselectedRule != null) {
                    activity.showToast("请选择${unselectedRule.name}，以便我们更妥善地处理您的订单")
                    return@run
                }
                // The add-on checks apply only when the order's enabled flag is set.
                if (hasAddons && addons.any { it.selectedSkuId.isNullOrBlank() }) {
                    activity.showToast("请为每组胶卷选择冲扫规格后再支付")
                    return@run
                }
                // A missing price counts as 0, so it is rejected too.
                if (hasAddons && addons.any { (it.priceCents ?: 0) <= 0 }) {
                    if (hasAddons) { activity.showToast("商品价格异常，请返回冲扫参数页重试"); return@run }
                }
                // The untrimmed fields are stored, while the payment call gets the trimmed phone;
                // apply writes them in the background.
                activity.prefs.value.edit()
                    .putString("recipientName", activity.recipientName)
                    .putString("phoneNumber", activity.phoneNumber)
                    .putString("shippingAddress", activity.shippingAddress)
                    .apply()
                // The flag is set before refreshBottomBar and before the coroutine starts, so the
                // bar is redrawn with it already true.
                activity.isSubmitting = true
                activity.refreshBottomBar()
                // lifecycleScope cancels this payment coroutine if the activity is destroyed.
                activity.lifecycleScope.launch { SuspendDispatcher(order, activity, phone, null, 3.toByte()).invoke(this) }
            }
            5 -> (target as ModeRunnable).invoke()
            6 -> (target as ActionTask).invoke()
            7 -> ((target as PickerSlot).action as Function0<*>).invoke()
            // Only this kind passes the clicked view on to its callback.
            8 -> (target as Function1<View?, Any?>).invoke(view)
            9 -> run { // Location
                val v = target as LocationPickerView
                val loc = v.locationStore
                val selected = v.selectedLocation
                // An existing selection is reported at once; otherwise permission is re-read and
                // the location is requested, or the permission dialog is shown.
                if (selected != null) {
                    v.onSelect(selected)
                } else {
                    loc.refreshPermission()
                    // Clearing locationFailed before the request drops any earlier failure state.
                    if (loc.permissionGranted.flow.value as Boolean) { v.locationFailed = false; v.requestLocation() }
                    else v.showPermissionDialog()
                }
            }
            10 -> (target as () -> Any?).invoke()
            11 -> (target as ActionDispatcher2).invoke()
            12 -> run {
                val activity = target as NativeSelectFilmRollActivity
                // Without a lab from findLab the click does nothing.
                val entryLab = activity.findLab() ?: return@run
                val supportPrefs = activity.getSharedPreferences("selrotec_support_tools", Context.MODE_PRIVATE)
                // The override needs both flags true; either one missing defaults to false.
                val supportToolsOverride = supportPrefs.getBoolean("support_tools_unlocked_v2", false) &&
                    supportPrefs.getBoolean("support_tools_development_order_require_login_enabled", false)
                // && binds tighter than ||, so without the override login is skipped only for a
                // lab other than "selrotec_static" that has never accepted backend orders.
                val canSubmitWithoutLogin = supportToolsOverride ||
                    entryLab.id != "selrotec_static" && !entryLab.everAcceptedBackendOrders
                // A pending load also lets the order go through without the login check.
                if (canSubmitWithoutLogin || activity.loadPending) {
                    activity.submitOrder()
                } else {
                    // pendingRefresh is set before leaving for the login route in MainActivity.
                    activity.pendingRefresh = true
                    SelrotecHelpers2.postLoginEvent(false)
                    activity.startActivity(Intent(activity, MainActivity::class.java)
                        .setAction("com.selrotec.action.OPEN_INTERNAL_ROUTE")
                        .putExtra("com.selrotec.extra.INTERNAL_ROUTE", "login")
                        .putExtra("com.selrotec.extra.RETURN_TO_SETTINGS", false)
                        .addFlags(537001984))
                }
            }
            13 -> (target as ActionDispatcher2).invoke()
            14 -> (target as ActionTask).invoke()
            15 -> run {
                val activity = target as NativeWebDAVBrowserActivity
                val frame = activity.placeholderFrame
                // The fields are cleared even when there was no frame to remove.
                if (frame != null) {
                    activity.windowRoot.removeView(frame)
                }
                activity.placeholderFrame = null
                activity.currentItem = null
            }
            // The cursor is placed after the last character.
            16 -> (target as EditText).let { it.requestFocus(); it.setSelection(it.text.length) }
            17 -> (target as PasswordVisibilityToggle).also { it.editText?.let { et ->
                val sel = et.selectionEnd
                // Masked text becomes plain and any other state becomes masked.
                if (et.transformationMethod is PasswordTransformationMethod) et.transformationMethod = null
                else et.transformationMethod = PasswordTransformationMethod.getInstance()
                // selectionEnd is -1 when there is no selection, and then the cursor is left where
                // it is.
                if (sel >= 0) et.setSelection(sel)
                it.updateIcon()
            }
            }
            else -> throw UnsupportedOperationException("library-internal: PlayerControlView.c")
        }
    }
}
