/*
 * Dispatches clicks on the cloud sync settings screen by kind: 0 starts a manual sync, 1 buys a
 * storage upgrade, 3 opens the paywall, and 2 or any other value scrolls to the anchor. Kinds 0
 * and 1 read state held by the activity, such as connection state, quota, pro flag, selected
 * product and upgrade price. They may first show a dialog whose buttons are further
 * CloudSyncDialogClickListener instances. Kind 1 uses the activity's pricePending flag as a busy
 * marker: it is set before any async work, re-rendered into the list, and cleared on every
 * finishing path.
 */
package unnamed

import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.selrotec.NativeCloudSyncSettingsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Click handler for the cloud sync settings screen; [kind] selects the action. */
class CloudSyncClickListener(
    val outer: NativeCloudSyncSettingsActivity,
    val kind: Byte,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind.toInt()) {
            0 -> {
                val a = outer
                // Nothing happens, not even a dialog, while the connection is degraded offline.
                if (a.connectionState == NetworkStatus.DEGRADED_OFFLINE) return
                if (!a.hasCloudQuota()) {
                    AlertDialogs.createSelrotecAlertDialog(a).setTitle("需要云存储容量").run {
                        // Non-pro users get a longer message and an upgrade button in place of
                        // cancel. The two buttons pass codes 2 and 3 to the dialog listener.
                        val message = if (a.pro) {
                            "云同步需要存储容量才能使用。"
                        } else {
                            "云同步需要存储容量才能使用。\n\n升级 Pro 后，即使没有 Selrotec 云容量，也能在账号间同步已通过百度网盘或 WebDAV 导入到 Selrotec 的照片与胶卷信息（非同步整个网盘）。"
                        }
                        setMessage(message)
                        setPositiveButton("购买容量", CloudSyncDialogClickListener(a, 2))
                        setNegativeButton(if (a.pro) "取消" else "升级 Pro", CloudSyncDialogClickListener(a, 3))
                        show()
                    }
                } else {
                    val syncer = a.viewModel.rollSyncer
                    // Both preferences default to true, so an unset preference counts as enabled.
                    // For example, an unset wifi-only preference on a metered network gives
                    // meteredBlocked true.
                    val meteredBlocked = syncer.prefs.getBoolean("syncWifiOnly", true) && !syncer.isUnmeteredNetwork()
                    val lowBatteryBlocked = syncer.prefs.getBoolean("syncPauseOnLowBattery", true) && syncer.isBatteryLow()
                    // The combined case is checked first so both reasons are reported together
                    // rather than only the metered one.
                    val restriction = when {
                        meteredBlocked && lowBatteryBlocked -> SyncRestriction.MeteredAndLowBattery
                        meteredBlocked -> SyncRestriction.MeteredWithWifiOnlyPreference
                        lowBatteryBlocked -> SyncRestriction.LowBatteryWithPausePreference
                        else -> SyncRestriction.None
                    }
                    val reasonMessage = when (restriction) {
                        SyncRestriction.None -> null
                        SyncRestriction.MeteredWithWifiOnlyPreference ->
                            "你已开启「仅 Wi‑Fi 上传」，当前为计费网络（如移动数据）。继续同步可能消耗套餐流量。\n\n确定要继续吗？"
                        SyncRestriction.LowBatteryWithPausePreference ->
                            "你已开启「低电量时暂停上传」，当前电量较低。继续同步可能加快耗电。\n\n确定要继续吗？"
                        SyncRestriction.MeteredAndLowBattery ->
                            "你已开启「仅 Wi‑Fi 上传」和「低电量时暂停上传」，当前处于计费网络且电量较低。继续同步将消耗流量并可能加快耗电。\n\n确定要继续吗？"
                    }
                    // Any restriction asks for confirmation. The confirm button hands off to the
                    // dialog listener with code 0, and cancel only dismisses.
                    if (reasonMessage != null) {
                        AlertDialogs.createSelrotecAlertDialog(a).setTitle("确认同步").run {
                            setMessage(reasonMessage)
                            setPositiveButton("仍要同步", CloudSyncDialogClickListener(a, 0))
                            setNegativeButton("取消", null)
                            show()
                        }
                    } else {
                        val viewModel = a.viewModel
                        // With no restriction the sync starts at once on the IO dispatcher, in the
                        // view model's scope rather than the activity's lifecycle scope.
                        viewModel.viewModelScope.launch(Dispatchers.IO) { viewModel.rollSyncer.syncNow(false) }
                    }
                }
            }

            1 -> {
                val a = outer
                // Taps are ignored while a purchase or the downgrade delay is pending, and when
                // the selected ID matches no product.
                if (a.pricePending) return
                val product = a.storageProducts.find { it.productId == a.selectedProductId } ?: return
                val price = a.upgradePrice
                // Downgrades are refused: the list shows as pending for 1200 ms, then the
                // selection is reset and a toast explains. The outer return keeps a downgrade off
                // the purchase path even when the inner guard fails.
                if (price?.isDowngrade == true) {
                    if (!a.pricePending && a.selectedProductId.isNotBlank()) {
                        a.pricePending = true
                        a.renderList()
                        a.lifecycleScope.launch {
                            delay(1200L)
                            a.pricePending = false
                            a.resetSelection()
                            Toast.makeText(a, "当前 Alpha 阶段暂不支持降级切换", Toast.LENGTH_SHORT).show()
                        }
                    }
                    return
                }
                // This check comes after the downgrade check, so a non-pro user who picks a
                // downgrade sees the toast, not the pro dialog.
                if (!a.pro) {
                    AlertDialogs.createSelrotecAlertDialog(a).setTitle("需要 Selrotec PRO").run {
                        setMessage("订阅或升级云存储容量为 Selrotec PRO 专享，开通会员后可继续。")
                        setPositiveButton("了解 PRO 权益", CloudSyncDialogClickListener(a, 1))
                        setNegativeButton("取消", null)
                        show()
                    }
                    return
                }
                val currentPrice = a.upgradePrice
                // A null price fails this test because null == false is false, so the tap does
                // nothing. A same-tier choice also does nothing.
                if (currentPrice?.isSameTier == false && currentPrice.isDowngrade == false) {
                    a.pricePending = true
                    a.renderList()
                    a.lifecycleScope.launch {
                        try {
                            val result = withContext(Dispatchers.IO) { a.viewModel.upgradeStorage(product.productId) }
                            // upgradeStorage returns a Result. Both branches clear the pending
                            // flag and re-render before showing the outcome.
                            result.fold(
                                onSuccess = {
                                    a.pricePending = false
                                    a.renderList()
                                    a.resultView.showSuccess(
                                        title = "升级成功",
                                        headline = it.capacityDisplayLabel,
                                        items = listOf("新套餐已立即生效。"),
                                    )
                                    val selectedProduct = a.storageProducts.find { p -> p.productId == a.selectedProductId }
                                    val status = it.status
                                    if (status?.used != null && status.quota != null && status.quota > 0) {
                                        a.refreshStorageUi(status.used, status.quota, selectedProduct?.capacityDisplayLabel)
                                    } else {
                                        a.loadStorageStatus(selectedProduct?.capacityDisplayLabel)
                                    }
                                    a.lifecycleScope.launch { a.loadUpgradePrice(a.selectedProductId) }
                                    a.lifecycleScope.launch { a.loadUpgradeRenewalInvoice(a.selectedProductId) }
                                },
                                onFailure = {
                                    a.pricePending = false
                                    a.renderList()
                                    a.resultView.showError("升级失败", it)
                                },
                            )
                        } catch (e: Exception) {
                            // Exceptions that are thrown rather than returned in the Result,
                            // including any from the success branch, end here and also clear the
                            // pending flag.
                            a.pricePending = false
                            a.renderList()
                            a.resultView.showError("升级失败", e)
                        }
                    }
                }
            }

            // Kind 2 shares its action with the else branch.
            2 -> outer.scrollToAnchor()
            3 -> outer.openPaywall()
            else -> outer.scrollToAnchor()
        }
    }
}
