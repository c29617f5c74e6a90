/*
 * Runs an Alipay checkout through PayTask.payV2 and maps the SDK's resultStatus to an ApiResult.
 * An exception thrown by the SDK becomes a FailedState.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.util.Log
import com.alipay.sdk.app.PayTask

/** Runs an Alipay checkout with the served SDK; blocks, so call it off the main thread. */
class AlipayHandler(private val context: Context) {
    fun pay(orderStr: String, activity: Activity): ApiResult {
        val result = try {
            PayTask(activity).payV2(orderStr, true)
        } catch (e: Exception) {
            Log.w("AlipayHandler", "payV2 failed in ${context.packageName}", e)
            return FailedState(e.message ?: "支付宝调用失败")
        }
        val status = result["resultStatus"]
        val resultStr = result["result"].orEmpty()
        // For example, "6004" gives PendingMessage. An unlisted or missing status gives
        // FailedState with the non-blank memo, else "支付失败(status)", where a null status shows as
        // "null".
        return when (status) {
            "9000" -> ApiResult.Success(resultStr)
            "8000", "6004" -> ApiResult.PendingMessage(resultStr)
            "6001" -> ApiResult.ApiRejected
            else -> FailedState(result["memo"]?.takeIf { it.isNotBlank() } ?: "支付失败($status)")
        }
    }
}
