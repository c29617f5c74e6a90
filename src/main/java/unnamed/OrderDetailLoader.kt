/*
 * Runs as a coroutine body that fetches one order by id and tag through the activity's view model
 * and branches on the Result. On success it stores the order on the activity, closes the loading
 * dialog, refreshes the status of each id in filteredIds, then renders the content. On failure it
 * closes the dialog and shows an alert with the error text, a retry button and a cancel button.
 */
package unnamed

import androidx.appcompat.app.AlertDialog
import com.selrotec.NativePendingOrderDetailActivity

class OrderDetailLoader(
    private val activity: NativePendingOrderDetailActivity,
    private val orderId: String,
    private val tag: String,
    private val loadingDialog: AlertDialog,
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    /** The form the pending-order dialog starts it in, as a coroutine block (the continuation is unused). */
    constructor(activity: NativePendingOrderDetailActivity, orderId: String, tag: String, loadingDialog: AlertDialog, completion: kotlin.coroutines.Continuation<*>?) :
        this(activity, orderId, tag, loadingDialog)

    /**
     * Lets the loader be passed wherever a suspend CoroutineScope block is expected; the scope
     * itself is ignored.
     */
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = load()

    suspend fun load() {
        activity.viewModel.fetchOrder(orderId, tag).fold(
            onSuccess = { order ->
                activity.order = order
                loadingDialog.dismiss()
                activity.filteredIds.forEach { sn ->
                    activity.viewModel.refreshOrderStatus(sn)
                }
                activity.renderContent()
            },
            onFailure = { e ->
                loadingDialog.dismiss()
                val builder = Dialogs.createAlertDialog(activity)
                    .setTitle("提交失败")
                builder.setMessage(e.message?.takeIf { it.isNotEmpty() } ?: "未知错误")
                builder.setPositiveButton("重试", RetryClickListener(activity))
                builder.setNegativeButton("取消", null)
                builder.show()
            }
        )
    }
}
