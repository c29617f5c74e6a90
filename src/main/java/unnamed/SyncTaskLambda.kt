/*
 * Implements five unrelated coroutine bodies in one suspend-lambda class, chosen by variant. Each
 * body is a small state machine whose resumed flag records that it has already suspended once.
 * invoke always builds a fresh copy through create and starts it, so one instance can be launched
 * repeatedly. On the next call after a suspension, invokeSuspend takes the resumed branch,
 * rethrows any failure from result, and finishes the work. Variant 4 writes its directory listing
 * or error into the browser's state with compare-and-set retry loops.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import android.util.Log
import com.selrotec.data.model.WebDAVItem
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.throwOnFailure
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope

/**
 * Suspend lambda shared by several tasks, selected by [variant]:
 * 0 runs a sync trigger, 1 produces into a channel scope, 2 awaits and then runs a callback,
 * 3 emits a value and 4 loads a WebDAV directory.
 */
internal class SyncTaskLambda : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Set just before each variant's single suspending call, so the next invokeSuspend goes to the
     * after-suspension branch.
     */
    var resumed: Boolean = false
    val variant: Byte
    /**
     * Depending on variant, holds the scheduler, producer scope, flow producer, emitted value or
     * browser view model. invokeSuspend casts it without checking.
     */
    var holder: Any? = null
    /**
     * Depending on variant, holds a SyncReason, FlowProducer, completion callback, collector or
     * directory path.
     */
    val payload: Any?

    constructor(payload: Any?, continuation: Continuation<*>?, variant: Byte) :
        super(2, continuation as Continuation<Any?>?) {
        this.variant = variant
        this.payload = payload
    }

    constructor(holder: Any?, payload: Any?, continuation: Continuation<*>?, variant: Byte) :
        super(2, continuation as Continuation<Any?>?) {
        this.variant = variant
        this.holder = holder
        this.payload = payload
    }

    /**
     * Variants 1 and 3 take their holder from value, the lambda's receiver; the others copy this
     * instance's holder. Any variant above 3 becomes 4.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val variant = this.variant
        val payload = this.payload
        return when (variant.toInt()) {
            0 -> SyncTaskLambda(holder, payload, completion, 0)
            1 -> {
                val lambda = SyncTaskLambda(payload, completion, 1)
                lambda.holder = value
                lambda
            }
            2 -> SyncTaskLambda(holder, payload, completion, 2)
            3 -> {
                val lambda = SyncTaskLambda(payload, completion, 3)
                lambda.holder = value
                lambda
            }
            else -> SyncTaskLambda(holder, payload, completion, 4)
        } as Continuation<Unit>
    }

    /**
     * The casts make a receiver of the wrong type fail at once with ClassCastException. Variant 3
     * accepts any receiver because it only passes the receiver on as the emitted value.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (variant.toInt()) {
            0 -> (create(p1 as CoroutineScope, p2 as Continuation<*>) as SyncTaskLambda).invokeSuspend(Result.success(Unit))
            1 -> (create(p1 as ProducerScope<Any?>, p2 as Continuation<*>) as SyncTaskLambda).invokeSuspend(Result.success(Unit))
            2 -> (create(p1 as CoroutineScope, p2 as Continuation<*>) as SyncTaskLambda).invokeSuspend(Result.success(Unit))
            3 -> (create(p1, p2 as Continuation<*>) as SyncTaskLambda).invokeSuspend(Result.success(Unit))
            else -> (create(p1 as CoroutineScope, p2 as Continuation<*>) as SyncTaskLambda).invokeSuspend(Result.success(Unit))
        }
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val payload = this.payload
        when (variant.toInt()) {
            // When autosync is off, the trigger ends quietly. Otherwise reason ordinal 0 runs a
            // full sync, which may suspend, and ordinals 1 to 6 request a sync and schedule
            // background work.
            0 -> {
                val reason = payload as SyncReason
                val scheduler = holder as SyncScheduler
                val context = scheduler.context
                val syncManager = scheduler.syncManager
                // Every successful path returns early, so reaching the log below means an
                // exception was caught. It is logged rather than thrown.
                val failure: Exception = if (resumed) {
                    try {
                        result.throwOnFailure()
                        return Unit
                    } catch (e: Exception) {
                        e
                    }
                } else {
                    result.throwOnFailure()
                    try {
                        // Checked before prepareTrigger, so a disabled setting skips preparation
                        // as well.
                        if (!scheduler.settings.autoSync.state.value) {
                            return Unit
                        }
                        scheduler.prepareTrigger()
                        when (reason.ordinal) {
                            0 -> {
                                // resumed is set before the call, so a later resumption lands in
                                // the first branch and only surfaces a failure.
                                resumed = true
                                if (scheduler.runFullSync(this) === COROUTINE_SUSPENDED) {
                                    return COROUTINE_SUSPENDED
                                }
                            }
                            1, 6 -> {
                                syncManager.requestSync(false, false)
                                SyncWork.schedule(context)
                            }
                            2, 3, 4, 5 -> {
                                syncManager.requestSync(false, false)
                                SyncWork.schedule(context)
                            }
                            else -> throw NoWhenBranchMatchedException()
                        }
                        return Unit
                    } catch (e: Exception) {
                        e
                    }
                }
                Log.w("SyncScheduler", "trigger failed reason=$reason", failure)
                return Unit
            }
            // Returns whatever produceInto returns. After a suspension, the value it resumes with
            // becomes this lambda's result.
            1 -> {
                if (resumed) {
                    result.throwOnFailure()
                    return result.value
                }
                result.throwOnFailure()
                val scope = holder as ProducerScope<Any?>
                val producer = payload as FlowProducer
                resumed = true
                return producer.produceInto(scope, this)
            }
            // onDone runs after awaitDone returns or throws, including when awaitDone resumes
            // later with a failure. That failure is rethrown after the callback.
            2 -> {
                val onDone = payload as Function0<*>
                if (resumed) {
                    try {
                        result.throwOnFailure()
                    } catch (e: Throwable) {
                        onDone.invoke()
                        throw e
                    }
                } else {
                    result.throwOnFailure()
                    try {
                        val producer = holder as FlowProducer
                        resumed = true
                        if (producer.awaitDone(this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    } catch (e: Throwable) {
                        onDone.invoke()
                        throw e
                    }
                }
                onDone.invoke()
                return Unit
            }
            3 -> {
                if (resumed) {
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val value = holder
                    val collector = payload as ValueCollector<Any?>
                    resumed = true
                    // startCoroutineUninterceptedOrReturn runs emit directly on this continuation,
                    // so if emit suspends, its completion resumes this lambda in the resumed
                    // branch.
                    if ((suspend { collector.emit(value) }).startCoroutineUninterceptedOrReturn(this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }
            else -> {
                // Loads one WebDAV directory into the browser state. It marks the new path as
                // loading, lists it through the service, then stores folders and images or an
                // error message.
                val path = payload as String
                val browser = holder as WebDavBrowserViewModel
                val state = browser.state
                val failure: Exception = run {
                    var listed: Any? = null
                    if (resumed) {
                        try {
                            result.throwOnFailure()
                            listed = result.value
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            return@run e
                        }
                    } else {
                        result.throwOnFailure()
                        // Switch to the loading state for the new path.
                        while (true) {
                            val value = state.value
                            // The retry loop re-reads the value on each attempt, so a concurrent
                            // update to other fields is not overwritten.
                            if (state.compareAndSet(
                                    value,
                                    (value as WebDAVUiState).copy(
                                        currentPath = path, items = emptyList(), isLoading = true, errorMessage = null,
                                    )
                                )
                            ) {
                                break
                            }
                        }
                        try {
                            resumed = true
                            // resumed is set before the call, so the resumed branch picks up the
                            // listing when the service suspends.
                            listed = (suspend { browser.webDavService.list(path) }).startCoroutineUninterceptedOrReturn(this)
                            if (listed === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            return@run e
                        }
                    }
                    try {
                        val items = listed as List<WebDAVItem>
                        // Both groups sort case-insensitively. For example, "B", "a", "x.jpg" and
                        // "notes.txt" give folders a then B, and notes.txt is dropped if
                        // isThumbnailable rejects it.
                        val folders = items.filter { it.isDirectory }.sortedBy { it.name.lowercase() }
                        val images = items.filter { !it.isDirectory && WebDavPaths.isThumbnailable(it.name) }
                            .sortedBy { it.name.lowercase() }
                        // Logs the folder and image counts, with the path and the folder names as
                        // detail.
                        DebugLog.log(
                            LogCategory.WEBDAV,
                            "loadItems \u5b8c\u6210: " + folders.size + " \u6587\u4ef6\u5939, " + images.size + " \u56fe\u7247",
                            "path='" + path + "'\n" + folders.joinToString("\n") { it.name }
                        )
                        // Folders first, then images.
                        while (true) {
                            val value = state.value
                            if (state.compareAndSet(
                                    value,
                                    (value as WebDAVUiState).copy(items = folders + images, isLoading = false)
                                )
                            ) {
                                break
                            }
                        }
                        return Unit
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        e
                    }
                }
                DebugLog.log(
                    LogCategory.ERROR,
                    "loadItems \u5931\u8d25 path='" + path + "'",
                    "${failure::class.simpleName}: ${failure.message}"
                )
                while (true) {
                    val value = state.value
                    val current = value as WebDAVUiState
                    // A null message falls back to toString, so the UI always gets some error
                    // text.
                    var message = failure.message
                    if (message == null) {
                        message = failure.toString()
                    }
                    // Keeps currentPath and clears isLoading. Items stay as the loading step left
                    // them, an empty list, unless another update intervened.
                    if (state.compareAndSet(
                            value,
                            current.copy(isLoading = false, errorMessage = message)
                        )
                    ) {
                        break
                    }
                }
                return Unit
            }
        }
    }
}
