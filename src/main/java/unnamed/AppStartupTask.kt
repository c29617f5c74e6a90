/*
 * Runs one of three startup jobs, chosen by the task byte, as a coroutine body that never
 * suspends. invoke builds a fresh instance through create and runs invokeSuspend on it at once
 * with a Unit result. Each job returns Unit and logs its own failures rather than throwing them.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import android.content.Context
import android.os.Build
import android.util.Log
import com.baidu.location.LocationClient
import com.baidu.mapapi.SDKInitializer
import com.selrotec.SelrotecApp
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

// task 0: Baidu SDK init, 1: Baidu account sync, else: cache trimming
internal class AppStartupTask(
    private val app: SelrotecApp,
    continuation: Continuation<Any?>?,
    private val task: Byte
) : SuspendLambda(2, continuation), Function2<Any?, Any?, Any?> {

    /**
     * A new task with the same app and job is created for the given completion and run to the end.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (task.toInt()) {

            0 -> return (create(p1, p2 as Continuation<*>) as AppStartupTask).invokeSuspend(Result.success(Unit))

            1 -> return (create(p1, p2 as Continuation<*>) as AppStartupTask).invokeSuspend(Result.success(Unit))

            else -> return (create(p1, p2 as Continuation<*>) as AppStartupTask).invokeSuspend(Result.success(Unit))
        }
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // Task values other than 0 and 1 become 2, which selects the same cache branch.
        when (task.toInt()) {

            0 -> return AppStartupTask(app, completion as Continuation<Any?>, 0) as Continuation<Unit>

            1 -> return AppStartupTask(app, completion as Continuation<Any?>, 1) as Continuation<Unit>

            else -> return AppStartupTask(app, completion as Continuation<Any?>, 2) as Continuation<Unit>
        }
    }

    override fun invokeSuspend(
        result: Result<Any?>
    ): Any? {
        when (task.toInt()) {

            0 -> {
                result.getOrThrow()
                // Double-checked: the unlocked read skips the lock after a success, and the repeat
                // under frontLock stops a second caller from initializing twice.
                if (!app.baiduSdkReady) {
                    synchronized(app.frontLock) {
                        if (!app.baiduSdkReady) {
                            var abiSupported = false
                            // Only the first ARM entry triggers an attempt, and the loop then
                            // breaks, so a list of arm64-v8a followed by armeabi-v7a means one
                            // try.
                            for (abi in Build.SUPPORTED_ABIS) {
                                if (abi != "arm64-v8a" && abi != "armeabi-v7a") continue
                                abiSupported = true
                                try {
                                    SDKInitializer.setAgreePrivacy(app, true)
                                    SDKInitializer.initialize(app)
                                    LocationClient.setAgreePrivacy(true)
                                    // Set only after all three calls return, so a throw leaves it
                                    // false and a later run of task 0 retries.
                                    app.baiduSdkReady = true
                                } catch (e: Throwable) {
                                    Log.e("SelrotecApp", "Baidu SDK init failed, app will continue without map/location", e)
                                }
                                break
                            }
                            // Reached when no listed ABI is ARM, for example on an x86-only
                            // device.
                            if (!abiSupported) {
                                Log.w("SelrotecApp", "Skip Baidu SDK init: unsupported ABI=${Build.SUPPORTED_ABIS.joinToString()}")
                            }
                        }
                        Unit
                    }
                }
                return Unit
            }

            1 -> {
                result.getOrThrow()
                try {
                    // Only Exception is caught here and in the cache branch, so an Error escapes.
                    app.baiduAuthService.syncAccountContextFromUserAuth()
                } catch (e: Exception) {
                    Log.w("SelrotecApp", "Baidu account prefs sync", e)
                }
                return Unit
            }

            else -> {
                val app: Context = this.app
                result.getOrThrow()
                // Each cleanup has its own try, so one failure does not skip the rest.
                try {
                    CoilCacheCleaner.cleanupExpired(app.cacheDir)
                } catch (e: Exception) {
                    Log.w("SelrotecApp", "Coil disk cache expiry cleanup failed", e)
                }
                try {
                    ImageCache.trimCache(app)
                } catch (e: Exception) {
                    Log.w("SelrotecApp", "OssImageCache trim failed", e)
                }
                try {
                    RotatedDisplayImageCache.trimCache(app)
                } catch (e: Exception) {
                    Log.w("SelrotecApp", "RotatedDisplayImageCache trim failed", e)
                }
                try {
                    // The limit passed is 256 * 1024 * 1024 = 268,435,456 bytes.
                    FileCacheTrimmer.trimDirectory(ThumbnailCache.getThumbnailDir(app), 256 * 1024 * 1024L, "SlotThumbnailCache")
                } catch (e: Exception) {
                    Log.w("SelrotecApp", "SlotThumbnailCache trim failed", e)
                }
                return Unit
            }
        }
    }
}
