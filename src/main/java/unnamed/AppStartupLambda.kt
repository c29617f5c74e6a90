package unnamed

import com.selrotec.SelrotecApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * 应用启动时按 [variant] 执行的协程任务：监听 Pro 状态与用户信息、监听权益变化，
 * 或在短暂延迟后派发后台初始化任务。
 */
@Suppress("UNCHECKED_CAST")
internal suspend fun CoroutineScope.runAppStartupTask(app: SelrotecApp, variant: Byte) {
    when (variant.toInt()) {
        0 -> {
            // combine emits when either input changes.
            combine(app.container().isPro, app.container().userInfo) { isPro, info ->
                toEntitlementKey(isPro, info)
            }
                .distinctUntilChanged()
                .collect(AppStartupCollector(this, app))
        }

        1 -> app.entitlementManager.entitlementState.collect(AppStartupCollector(app, this))

        else -> {
            // Background initialization starts only after a 500 ms delay.
            delay(500)

            // Jobs started on appScope or the sync service scope are not children of this
            // coroutine and are not cancelled with it.
            app.appScope.launch(Dispatchers.IO,
                block = AppStartupJob(app, null) as suspend CoroutineScope.() -> Unit)
            app.syncScheduler.schedule(SyncTrigger.Foreground)
            val syncService = app.syncService()
            syncService.scope.launch(
                block = SyncServiceLambda(syncService, null, 0.toByte()) as suspend CoroutineScope.() -> Unit)
            app.appScope.launch(Dispatchers.IO,
                block = AppStartupFollowUpJob(app, null) as suspend CoroutineScope.() -> Unit)

            // These launches are children of this scope and end when it is cancelled.
            launch(Dispatchers.IO,
                block = AppScopeLambda(app, null, 2.toByte()) as suspend CoroutineScope.() -> Unit)
            launch(Dispatchers.IO,
                block = AppScopeLambda(app, null, 3.toByte()) as suspend CoroutineScope.() -> Unit)
            launch(Dispatchers.IO,
                block = AppScopeLambda(app, null, 4.toByte()) as suspend CoroutineScope.() -> Unit)
            launch(Dispatchers.IO,
                block = AppWatcherLambda(app, null, 1.toByte()) as suspend CoroutineScope.() -> Unit)
        }
    }
}
