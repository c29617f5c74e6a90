/*
 * Dispatches each value collected from a flow to one fixed behaviour chosen by actionId, and casts
 * target and context to whatever that id expects. Id 0 is a first-match probe: a suspending
 * predicate decides, the match is stored in a Ref holder, and collection stops by throwing an
 * abort exception. Most other ids pass the value to a callback and then redraw one specific
 * screen. The callback runs first so the redraw sees the updated state. A wrong type for target,
 * context or value fails with ClassCastException at the cast.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.activity.BackEventCompat
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.work.impl.model.WorkSpec
import com.selrotec.NativeBaiduManageActivity
import com.selrotec.NativeCloudSyncSettingsActivity
import com.selrotec.NativeConfirmOrderActivity
import com.selrotec.NativeDevelopmentOrderActivity
import com.selrotec.NativeHomeActivity
import com.selrotec.NativeLabListActivity
import com.selrotec.NativeMyOrdersActivity
import com.selrotec.NativePendingOrderDetailActivity
import com.selrotec.NativeSelectFilmRollActivity
import com.selrotec.NativeSettingsActivity
import kotlin.jvm.internal.Ref

class ActionEmitter(
    private val target: Any?,
    private val context: Any?,
    private val actionId: Byte,
) : kotlinx.coroutines.flow.FlowCollector<Any?> {

    /**
     * For 1-4 and 6-10, value goes to the target callback first and then the activity in context
     * redraws. 5 shows a login dialog, 11 records back progress, and any other id reports a constraints state.
     */
    override suspend fun emit(value: Any?) {
        // actionId is a Byte widened to Int, so any id outside 0-11 reaches the else branch. For
        // example, 12 or -1 treats target as a constraints listener and context as a WorkSpec.
        when (actionId.toInt()) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val matched = (target as suspend (Any?) -> Boolean).invoke(value)
                // On no match nothing is stored and collection moves on to the next value. On a
                // match the value is written before the throw, so the caller can read it from the
                // Ref after catching the abort.
                if (matched) {
                    @Suppress("UNCHECKED_CAST")
                    (context as Ref.ObjectRef<Any?>).element = value
                    // 找到匹配值后中止收集
                    throw kotlinx.coroutines.flow.internal.AbortFlowException(this)
                }
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                (target as (Any?) -> Unit).invoke(value)
                (context as NativeBaiduManageActivity).populateList()
            }
            2 -> {
                @Suppress("UNCHECKED_CAST")
                (target as (Any?) -> Unit).invoke(value)
                (context as NativeCloudSyncSettingsActivity).renderList()
            }
            3 -> {
                @Suppress("UNCHECKED_CAST")
                (target as (Any?) -> Unit).invoke(value)
                (context as NativeConfirmOrderActivity).refreshSections()
            }
            4 -> {
                @Suppress("UNCHECKED_CAST")
                (target as (Any?) -> Unit).invoke(value)
                (context as NativeDevelopmentOrderActivity).refreshForm()
            }
            5 -> {
                val activity = target as NativeHomeActivity
                val coroutines = context as kotlinx.coroutines.CoroutineScope
                val dialog = activity.importPickerLauncher
                // A dialog is built only when none exists or the previous one was dismissed, so
                // repeated emissions while it is visible do not stack dialogs. The collected value
                // is ignored for this id.
                if (dialog == null || !dialog.isShowing) {
                    // The shown dialog is stored back into importPickerLauncher so the next
                    // emission can check isShowing. The negative button has no listener, so it
                    // only dismisses. The positive button gives the scope, the activity and the
                    // argument 4 to DeleteConfirmListener.
                    activity.importPickerLauncher = AlertDialogs
                        .createSelrotecAlertDialog(activity)
                        .setTitle("\u9700\u8981\u767b\u5f55\u767e\u5ea6\u7f51\u76d8")
                        .setMessage(
                            "\u5f53\u524d\u7167\u7247\u6765\u81ea\u767e\u5ea6\u7f51\u76d8\uff0c" +
                                "\u9700\u8981\u767b\u5f55\u540e\u624d\u80fd\u7ee7\u7eed\u67e5\u770b\u6216\u4fee\u590d\u7f13\u5b58\u3002"
                        )
                        .setNegativeButton("\u53d6\u6d88", null)
                        .setPositiveButton("\u53bb\u767b\u5f55", DeleteConfirmListener(coroutines, activity, 4))
                        .show()
                }
            }
            6 -> {
                @Suppress("UNCHECKED_CAST")
                (target as (Any?) -> Unit).invoke(value)
                (context as NativeLabListActivity).renderLabs()
            }
            7 -> {
                @Suppress("UNCHECKED_CAST")
                (target as (Any?) -> Unit).invoke(value)
                (context as NativeMyOrdersActivity).renderList()
            }
            8 -> {
                @Suppress("UNCHECKED_CAST")
                (target as (Any?) -> Unit).invoke(value)
                (context as NativePendingOrderDetailActivity).renderContent()
            }
            9 -> {
                @Suppress("UNCHECKED_CAST")
                (target as (Any?) -> Unit).invoke(value)
                (context as NativeSelectFilmRollActivity).refreshUi()
            }
            10 -> {
                @Suppress("UNCHECKED_CAST")
                (target as (Any?) -> Unit).invoke(value)
                (context as NativeSettingsActivity).rebuildList()
            }
            11 -> {
                // value must be a BackEventCompat. The flag becomes true and its progress is copied
                // into the float state.
                val position = value as BackEventCompat
                @Suppress("UNCHECKED_CAST")
                (target as MutableState<Boolean>).value = true
                (context as MutableFloatState).floatValue = position.progress
            }
            else -> (target as androidx.work.impl.constraints.OnConstraintsStateChangedListener).onConstraintsStateChanged(context as WorkSpec, value as androidx.work.impl.constraints.ConstraintsState)
        }
    }
}
