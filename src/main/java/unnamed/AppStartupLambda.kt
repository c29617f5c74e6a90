/*
 * Runs one of three app-start coroutine jobs chosen by a variant byte. Variant 0 combines the
 * commerce Pro state with the current user into a deduplicated (isPro, id) pair, and variant 1
 * follows the entitlement Pro flow. Both suspend in collect for as long as their flows emit, and
 * any other value waits briefly, then fans out background work.
 */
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
            combine(app.commerceManager.state, app.userAuthManager.currentUser) { isPro, info ->
                toEntitlementKey(isPro, info)
            }
                .distinctUntilChanged()
                .collect(AppStartupCollector(this, app))
        }

        1 -> app.entitlementManager.isProFlow.collect(AppStartupCollector(app, this))

        else -> {
            delay(500)

            // These four jobs run in app.appScope rather than the calling scope, so cancelling the
            // caller does not cancel them. The launches below belong to the calling scope.
            app.appScope.launch(Dispatchers.IO) { SubscriptionSyncCoroutine(app).run() }
            app.appScope.launch(Dispatchers.IO) { app.syncScheduler.foregroundPull() }
            val syncService = app.syncEngine
            app.appScope.launch { syncService.runInitialSyncStage() }
            app.appScope.launch(Dispatchers.IO) { CatalogRefreshTask(app).run() }

            launch(Dispatchers.IO,
                block = AppLaunchTasks(app, null, 2.toByte()))
            launch(Dispatchers.IO,
                block = AppLaunchTasks(app, null, 3.toByte()))
            launch(Dispatchers.IO,
                block = AppLaunchTasks(app, null, 4.toByte()))
            launch(Dispatchers.IO,
                block = AppStartupJob(app, null, 1.toByte()))
        }
    }
}
