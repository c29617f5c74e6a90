/*
 * Turns each settings entry into a zero-argument action whose behavior is chosen by kind. Most
 * kinds start an activity, open a page, or build and show a dialog or bottom sheet on the given
 * NativeSettingsActivity. Some instances are created inside this class as callbacks rather than
 * row taps. Kind 23 is the update check's up-to-date callback, and kind 22 is the dismiss callback
 * of kind 14's sheet. Callers must treat the result as Unit, except for kind 10.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.text.InputFilter
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import com.selrotec.MainActivity
import com.selrotec.NativeBaiduAuthActivity
import com.selrotec.NativeBaiduManageActivity
import com.selrotec.NativeCloudSyncSettingsActivity
import com.selrotec.NativeMyOrdersActivity
import com.selrotec.NativePaywallActivity
import com.selrotec.NativeSettingsActivity
import com.selrotec.NativeWebDAVConfigActivity
import com.selrotec.NativeWebDAVManageActivity
import com.selrotec.R
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/** 设置页各入口的动作，按 kind 分派. */
@Suppress("UNCHECKED_CAST")
class SettingsAction(
    val activity: NativeSettingsActivity,
    val kind: Byte,
) : () -> Any? {
    /**
     * Dispatches on kind. Every kind returns Unit except 10, which returns a new
     * TextTypefaceHelper. Kinds without their own branch, 23 included, fall to else and show the
     * up-to-date toast.
     */
    override fun invoke(): Any? {
        when (kind.toInt()) {
            0 -> {
                val profileUri = "xhsdiscover://user/000000000000000000000000"
                try {
                    // If no installed app handles the custom profile URI, startActivity throws,
                    // and the same profile is opened through openUrl instead.
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(profileUri)))
                } catch (_: Exception) {
                    activity.openUrl("https://www.xiaohongshu.com/user/profile/000000000000000000000000")
                }
            }

            1 -> {
                val email = "support@app.example"
                try {
                    // SENDTO with a mailto URI reaches mail apps only. When none is installed, the
                    // address is copied to the clipboard and the toast repeats it.
                    activity.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email")))
                } catch (_: Exception) {
                    // 无邮件应用时复制邮箱地址
                    (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                        .setPrimaryClip(ClipData.newPlainText("email", email))
                    Toast.makeText(activity, activity.getString(R.string.email_copied_toast, email), Toast.LENGTH_SHORT).show()
                }
            }

            2 -> {
                // When cloudSyncAvailable is false, the tap does nothing.
                if (activity.cloudSyncAvailable) activity.startActivity(Intent(activity, NativeCloudSyncSettingsActivity::class.java))
            }

            3 -> {
                if (!activity.resumedFlag) {
                    Toast.makeText(activity, activity.getString(R.string.about_checking_updates), Toast.LENGTH_SHORT).show()
                    val viewModel = activity.getSettingsViewModel()
                    // Kind 23 has no branch of its own, so this callback falls to else and shows
                    // the up-to-date toast. The two SettingsCallback instances are passed for the
                    // other two outcomes.
                    val onUpToDate = SettingsAction(activity, 23)
                    val onUpdateFound = SettingsCallback(activity, 11)
                    val onCheckFailed = SettingsCallback(activity, 12)
                    // 同一时间只进行一次检查
                    if (!viewModel.isCheckingForUpdates.value) {
                        // The job runs in viewModelScope, so its lifetime follows the view model
                        // rather than the activity.
                        viewModel.viewModelScope.launch(block = ViewModelCoroutine(viewModel, onCheckFailed, onUpToDate, onUpdateFound, null, 6))
                    }
                }
            }

            4 -> {
                val t = ThemeResolver.colors(activity)
                val pad = activity.dpToPx(24)
                val reasonContainer = LinearLayout(activity).apply {
                    orientation = LinearLayout.VERTICAL
                    setPadding(pad, activity.dpToPx(12), pad, 0)
                }
                reasonContainer.addView(activity.createTextView(
                    activity.getString(R.string.diag_intro, 12),
                    12f, FontWeight2.Regular, t.textPrimary, -0.2f
                ))
                // 2000 字上限输入框
                val reasonInput = EditText(activity).apply {
                    minLines = 3
                    maxLines = 6
                    gravity = android.view.Gravity.TOP or android.view.Gravity.START
                    hint = activity.getString(R.string.diag_reason_hint)
                    // LengthFilter cuts typed or pasted text off at 2000 characters, the same
                    // limit the counter shows as /2000.
                    filters = arrayOf(InputFilter.LengthFilter(2000))
                    setTextColor(t.textPrimary)
                    setHintTextColor(t.textSecondary)
                    background = GradientDrawable().apply {
                        setColor(t.surface)
                        setStroke(activity.dpToPx(1), t.textSecondary)
                        // cornerRadius is in pixels, so 8 dp is scaled by density; at density 2.0
                        // it becomes 16 px.
                        cornerRadius = 8f * activity.resources.displayMetrics.density
                    }
                    setPadding(activity.dpToPx(12), activity.dpToPx(10), activity.dpToPx(12), activity.dpToPx(10))
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply { setMargins(0, activity.dpToPx(12), 0, 0) }
                }
                reasonContainer.addView(reasonInput)
                // 字数 counter (实时更新)
                val counter = activity.createTextView(
                    activity.getString(R.string.diag_counter_need_fill, 12, "0/2000"),
                    10f, FontWeight2.Regular, t.textSecondary, 0f
                )
                counter.setPadding(0, activity.dpToPx(8), 0, 0)
                reasonContainer.addView(counter)
                val pp = AlertDialogs.createSelrotecAlertDialog(activity).setTitle(activity.getString(R.string.diag_title)).setView(reasonContainer)
                // The upload handler is EditTextDialogListener kind 7, which is handed reasonInput
                // itself.
                pp.setPositiveButton(activity.getString(R.string.common_upload), EditTextDialogListener(activity, reasonInput, 7))
                pp.setNegativeButton(activity.getString(R.string.common_cancel), null)
                // show() creates the dialog. The watcher and the button lookups below need this
                // returned instance, so they must come after it.
                val dialog = pp.show()
                // 字数 counter watcher (实时驱动 button enabled state)
                reasonInput.addTextChangedListener(CounterTextWatcher(reasonInput, counter, activity, t, dialog))
                // 初始 button disabled
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = false
                // 进入时自动 focus + 唤起键盘 (post 让 dialog show 完成)
                reasonInput.post {
                    reasonInput.requestFocus()
                    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(reasonInput, InputMethodManager.SHOW_IMPLICIT)
                }
            }

            // Kinds 5 to 8 each open one fixed document page through openUrl.
            5 -> { activity.openUrl("https://app.example/terms") }
            6 -> { activity.openUrl("https://app.example/privacy-android") }
            7 -> { activity.openUrl("https://app.example/privacy-third-party-sdk.html") }
            8 -> { activity.openUrl("https://app.example/privacy-collected-info.html") }
            9 -> {
                val u = activity.userInfo
                val phone = u?.phone
                // The phone segment goes into body_2 wrapped in full-width parentheses. It is left
                // out when userInfo or its phone is null.
                val phoneSeg = if (phone != null) "（$phone）" else ""
                val t = ThemeResolver.colors(activity)
                val pad = activity.dpToPx(24)
                val container = LinearLayout(activity).apply {
                    orientation = LinearLayout.VERTICAL
                    setPadding(pad, activity.dpToPx(12), pad, 0)
                    addView(activity.createTextView(
                        activity.getString(R.string.delete_account_body_1), 12f, FontWeight2.Regular, t.textPrimary, -0.2f
                    ))
                    addView(activity.createTextView(
                        activity.getString(R.string.delete_account_body_2, phoneSeg, "support@app.example"), 12f, FontWeight2.Regular, t.textPrimary, -0.2f
                    ).apply { setPadding(0, activity.dpToPx(8), 0, 0) })
                    addView(activity.createTextView(
                        activity.getString(R.string.delete_account_body_3), 12f, FontWeight2.Medium, t.textPrimary, -0.2f
                    ).apply { setPadding(0, activity.dpToPx(8), 0, 0) })
                }
                val pp = AlertDialogs.createSelrotecAlertDialog(activity)
                    .setTitle(activity.getString(R.string.delete_account))
                    .setView(container)
                // 「复制邮箱」按钮直接写入 dialog 参数
                // Listener kind 2 handles the copy-email button.
                pp.setNeutralButton(activity.getString(R.string.copy_email), SettingsClickListener2(activity, 2))
                pp.setNegativeButton(activity.getString(R.string.got_it), null)
                // No positive button is set, so this dialog only offers copy-email and
                // acknowledge; it starts no action of its own.
                pp.show()
            }

            // Unlike every other kind, this returns a new helper bound to the activity instead of
            // performing an action.
            10 -> return TextTypefaceHelper(activity)

            11 -> activity.startActivity(Intent(activity, NativeMyOrdersActivity::class.java))
            12 -> {
                // ref 先放占位动作，sheet 创建后换成关闭该 sheet 的动作
                val sheetRef = Ref.ObjectRef<Any>()
                sheetRef.element = DefaultCallback0(19)
                // The builder gets sheetRef before the sheet exists. Because ObjectRef is a
                // mutable holder, any read of element after the next assignment sees the
                // ReleaseLambda rather than the placeholder.
                val sheet = SelrotecHelpers2.showBottomSheet(activity, null, 0, null, null, null, ThemeSheetBuilder(activity, sheetRef, 1), 510)
                sheetRef.element = ReleaseLambda(sheet, 7)
            }
            13 -> {
                // Kind 13 uses the same placeholder-then-replace pattern as kind 12, with a
                // different builder flag and a different final numeric argument.
                val sheetRef13 = Ref.ObjectRef<Any>()
                sheetRef13.element = DefaultCallback0(17)
                val sheet = SelrotecHelpers2.showBottomSheet(activity, null, 0, null, null, null, ThemeSheetBuilder(activity, sheetRef13, 0), 430)
                sheetRef13.element = ReleaseLambda(sheet, 5)
            }
            14 -> {
                val sheetRef14 = Ref.ObjectRef<Any>()
                sheetRef14.element = DefaultCallback0(18)
                val secondaryColor = ThemeResolver.colors(activity).textSecondary
                val container = LinearLayout(activity)
                container.orientation = LinearLayout.VERTICAL
                // 关闭 sheet 时由 SettingsAction(22) 清理
                val sheet = SelrotecHelpers2.showBottomSheet(activity, null, 0, null, null, SettingsAction(activity, 22) as () -> Unit, RowBinderLambda(activity, secondaryColor, container, sheetRef14) as (SheetBuilder) -> Unit, 254)
                // contentHost holds this sheet while it is open. Kind 22, passed above as the
                // dismiss callback, sets it back to null.
                activity.contentHost = sheet
                sheetRef14.element = ReleaseLambda(sheet, 6)
                // Kind 22 later cancels whatever copyJob holds and clears it, so anything started
                // here is stopped when the sheet closes.
                activity.startCopyJobIfNeeded()
            }

            15 -> {
                // syncingFlag chooses the management screen over the authorization screen.
                if (activity.syncingFlag) {
                    activity.startActivity(Intent(activity, NativeBaiduManageActivity::class.java))
                } else {
                    activity.startActivity(Intent(activity, NativeBaiduAuthActivity::class.java))
                }
            }

            16 -> {
                // With a saved WebDAV account, the manage screen opens. Otherwise the config
                // screen opens with the enter-browser extra set to false.
                if (activity.webDavAccount != null) {
                    activity.startActivity(Intent(activity, NativeWebDAVManageActivity::class.java))
                } else {
                    activity.startActivity(
                        Intent(activity, NativeWebDAVConfigActivity::class.java)
                            .putExtra("com.selrotec.extra.WEBDAV_CONFIG_ENTER_BROWSER", false),
                    )
                }
            }

            17 -> {
                // 清缓存二次确认 dialog
                val pp = AlertDialogs.createSelrotecAlertDialog(activity).setTitle(activity.getString(R.string.clear_cache))
                pp.setMessage(activity.getString(R.string.cache_cleanup_confirm_body))
                pp.setPositiveButton(activity.getString(R.string.cache_cleanup_action), SettingsClickListener2(activity, 3))
                pp.setNegativeButton(activity.getString(R.string.common_cancel), null)
                // The confirm button is recolored with the destructive color only after show(),
                // because the button belongs to the shown dialog.
                pp.show().getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(ThemeResolver.colors(activity).destructive)
            }

            18 -> {
                val upgradeIntent = Intent(activity, NativePaywallActivity::class.java)
                    .putExtra("com.selrotec.extra.PAYWALL_SOURCE", "settings")
                activity.startActivity(upgradeIntent)
            }

            19 -> {
                // The flag is set and the list rebuilt before launching, so the restore state
                // shows at once. The coroutine runs in lifecycleScope and is cancelled when the
                // activity is destroyed.
                activity.isProRestoreStarted = true
                activity.rebuildList()
                AppLogger.log(LogLevel.INFO, "Restore purchase tapped", null)
                activity.lifecycleScope.launch { SettingsActionCoroutine(0, activity).run() }
            }

            20 -> {
                // 退出登录确认 dialog，确认按钮用警示色
                val pp = AlertDialogs.createSelrotecAlertDialog(activity).setTitle(activity.getString(R.string.account_logout_confirm_title))
                pp.setMessage(activity.getString(R.string.account_logout_confirm_message))
                pp.setPositiveButton(activity.getString(R.string.account_logout), SettingsClickListener2(activity, 1))
                pp.setNegativeButton(activity.getString(R.string.common_cancel), null)
                // The logout dialog follows the same rule as the cache dialog: its button can be
                // recolored only on the dialog that show() returned.
                pp.show().getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(ThemeResolver.colors(activity).destructive)
            }

            21 -> {
                // The flag is set before MainActivity is started, so it is already in place when
                // that activity handles the login route.
                MainActivity.hasCustomTheme = true
                // SINGLE_TOP together with REORDER_TO_FRONT brings an existing MainActivity in the
                // task forward instead of stacking a new instance.
                activity.startActivity(
                    Intent(activity, MainActivity::class.java)
                        .setAction("com.selrotec.action.OPEN_INTERNAL_ROUTE")
                        .putExtra("com.selrotec.extra.INTERNAL_ROUTE", "login")
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                )
            }

            22 -> {
                // sheet dismiss → contentHost cleanup + copyJob cancel
                activity.contentHost = null
                activity.historyStatusContainer = null
                // copyJob is cancelled before it is cleared. When it is already null, the safe
                // call makes the cancel a no-op, so repeated dismissals are harmless.
                activity.copyJob?.cancel(null)
                activity.copyJob = null
            }

            else -> { Toast.makeText(activity, activity.getString(R.string.about_up_to_date), Toast.LENGTH_SHORT).show() }
        }
        return Unit
    }
}
