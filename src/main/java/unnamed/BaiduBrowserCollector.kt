/*
 * Runs coroutine work for the native Baidu browser activity, chosen by a variant byte. Variants 0
 * to 2 collect the view model's entries, its updates, or the auth service's last error message,
 * each into a BrowserFlowCollector tagged with the same variant. Any other value hands a lifecycle
 * task to repeatOnStarted. BaiduBrowserCollector wraps this call as a suspend lambda over the
 * scope.
 */
package unnamed

import com.selrotec.NativeBaiduBrowserActivity
import kotlinx.coroutines.CoroutineScope
import unnamed.AppUtils3.Companion.repeatOnStarted

/** The coroutine of [runBaiduBrowserCollector] for one [variant]. */
class BaiduBrowserCollector(
    private val activity: NativeBaiduBrowserActivity,
    continuation: Any?,
    private val variant: Byte,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        scope.runBaiduBrowserCollector(activity, variant)
    }
}

/**
 * 按 [variant] 执行百度浏览器页面的协程任务：收集页面状态、收集授权错误信息，
 * 或在页面生命周期内运行页面任务。
 */
internal suspend fun CoroutineScope.runBaiduBrowserCollector(activity: NativeBaiduBrowserActivity, variant: Byte) {
    when (variant.toInt()) {
        0 -> activity.browserViewModel().entries.collect(BrowserFlowCollector(activity, 0.toByte()))

        1 -> activity.browserViewModel().updates.collect(BrowserFlowCollector(activity, 1.toByte()))

        2 -> activity.baiduAuthService.lastAuthErrorMessage
            .collect(BrowserFlowCollector(activity, 2.toByte()))

        else -> repeatOnStarted(activity, BrowserLifecycleLambda(activity, null, 11.toByte()))
    }
}
