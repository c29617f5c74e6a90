/*
 * Packs many small deferred actions into one Runnable. Each constructor stores a numeric kind plus
 * two object slots, and run switches on the kind to cast those slots and perform one action.
 * Examples are delivering a future's outcome to a callback, showing a menu popup, scheduling work,
 * resuming a continuation, auto-scrolling a drag selection and uploading a data report. Several
 * kinds post or dispatch this same instance again, so one object can run repeatedly until its stop
 * condition holds. Each branch casts the slots without checking, so callers must pair each kind
 * with matching slot types.
 */
package unnamed

import android.app.Application
import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.os.ConditionVariable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.WebView

import androidx.fragment.app.FragmentManager
import androidx.work.impl.model.WorkSpec

import com.alipay.tscenter.biz.rpc.report.general.DataReportService
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult
import com.google.android.material.behavior.SwipeDismissBehavior

import com.google.common.util.concurrent.ListenableFuture
import java.io.PrintWriter
import java.io.StringWriter
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.max

/**
 * Runnable whose work is selected by [kind]; [owner] and [payload] are the objects that work acts on.
 */
class FutureListenerTask : Runnable {
    /**
     * Chooses the branch in run. Values 0 to 26 have their own branch, and any other value runs a
     * task and then opens a ConditionVariable.
     */
    @JvmField
    val kind: Byte

    @JvmField
    val owner: Any?

    @JvmField
    var payload: Any?

    constructor(payload: Any?, owner: Any?, kind: Byte) {
        this.kind = kind
        this.payload = payload
        this.owner = owner
    }

    /**
     * Backs kind 24, with owner as a Context and payload as an optional key. Returns at once if a
     * non-empty key is not allowed. Otherwise, up to four times, reads the first stored record id
     * under the CollectionFilter class lock, and stops as soon as that id is empty, missing or not
     * allowed.
     */
    private fun checkPendingRecords() {
        val key = payload as String?
        if (!TextUtils.isEmpty(key) && !EmptyTables.isAllowed(owner as Context, key!!)) return

        repeat(4) {
            val context = owner as Context?
            val recordId: String? = synchronized(CollectionFilter::class.java) {
                SelrotecHelpers.clearState("RecordPref", "stat peek")
                if (context == null) return@synchronized null

                val prefs = CollectionFilter.load(context)
                // An empty map yields null, which ends the loop at the check below.
                if (prefs.map.isEmpty()) return@synchronized null

                // A non-String value throws on the cast; it is logged and treated as no record.
                return@synchronized try {
                    prefs.map.entries.iterator().next().value as String
                } catch (t: Throwable) {
                    SelrotecHelpers.logThrowable(t)
                    null
                }
            }

            if (TextUtils.isEmpty(recordId) || !EmptyTables.isAllowed(owner as Context, recordId!!)) {
                return
            }
        }
    }

    /**
     * Same slot layout as the first constructor with a different argument order; the Boolean is
     * not stored.
     */
    constructor(owner: Any?, ignoredFlag: Boolean, payload: Any?, kind: Byte) {
        this.kind = kind
        this.owner = owner
        this.payload = payload
    }

    /**
     * Kind 19: the behavior is the owner and the view is used to post frames; the Boolean is not
     * stored.
     */
    constructor(owner: SwipeDismissBehavior<*>, payload: View, stateOrOffset: Boolean) {
        this.kind = 19
        this.owner = owner
        this.payload = payload
    }

    /**
     * Kind 10; the direction argument is not stored.
     */
    constructor(owner: hf1, payload: ef1, direction: Int) {
        this.kind = 10
        this.owner = owner
        this.payload = payload
    }

    /**
     * Kind 6 stores the rectangle, not the helper, in owner, because run only needs the view and
     * the target bounds for the static setBounds call.
     */
    constructor(owner: ViewBoundsHelper, payload: View, targetRect: Rect) {
        this.kind = 6
        this.payload = payload
        this.owner = targetRect
    }

    override fun run() {
        when (kind.toInt()) {
            0 -> {
                val callback = owner as FutureCallbackAdapter
                val future = payload as Future<*>
                // A completed future that holds a failure is reported directly, without going
                // through getDone.
                if (future is FutureHelper) {
                    val throwable = (future as? CompletedFuture)?.let { completed ->
                        (completed.value as? FailureHolder)?.exception
                    }
                    if (throwable != null) {
                        callback.onFailure(throwable)
                        return
                    }
                }

                val value = try {
                    EmptyTables.getDone(future)
                } catch (error: ExecutionException) {
                    callback.onFailure(error.cause)
                    return
                } catch (error: Throwable) {
                    callback.onFailure(error)
                    return
                }
                callback.onSuccess(value)
            }

            1 -> {
                val popup = payload as PopupHelper
                val presenter = owner as MenuPopupPresenter
                val menu = presenter.menu

                if (menu != null) {
                    val callback = menu.e
                    callback?.f(menu)
                }

                // The popup is shown only while the anchor is attached to a window, and an already
                // showing popup is just recorded on the presenter. The pending submenu is cleared
                // in every case.
                val anchor = presenter.anchor as View?
                if (anchor != null && anchor.windowToken != null) {
                    if (!popup.isShowing()) {
                        if (popup.anchorView != null) {
                            popup.show(0, 0, false, false)
                            presenter.popup = popup
                        }
                    } else {
                        presenter.popup = popup
                    }
                }

                presenter.pendingSubMenu = null
            }

            2 -> (payload as ActivityTracker).activity = owner
            3 -> (payload as Application).unregisterActivityLifecycleCallbacks(owner as ActivityTracker)
            4 -> {
                val token = owner
                val activity = payload
                // Prefers the four-argument entry, which also passes a reason string, and falls
                // back to the three-argument one when it is null. Only a plain RuntimeException
                // whose message starts with Unable to stop is rethrown; every other failure is
                // logged and swallowed.
                try {
                    val stopWithReason = q3.d
                    if (stopWithReason != null) {
                        stopWithReason.invoke(activity, token, false, "AppCompat recreation")
                    } else {
                        q3.e.invoke(activity, token, false)
                    }
                } catch (error: RuntimeException) {
                    if (error.javaClass == RuntimeException::class.java && error.message?.startsWith("Unable to stop") == true) {
                        throw error
                    }
                } catch (error: Throwable) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", error)
                }
            }

            5 -> {
                val request = payload as AnimationRunner2
                val typeface = owner as Typeface
                // Delivers the typeface only when the request has a callback.
                val callback = request.callback as y13?
                callback?.onFontRetrieved(typeface)
            }

            6 -> ViewBoundsHelper.setBounds(payload as View, owner as Rect)
            7 -> {
                (payload as FragmentTransitionInfo).complete()
                // Logs only when FragmentManager logging is enabled at level 2.
                if (FragmentManager.isLoggingEnabled(2)) {
                    Log.v("FragmentManager", "Transition for operation $owner" + "has completed")
                }
            }

            8 -> {
                // Logs the spec id, then hands the same spec to the helper's delegate for
                // scheduling.
                Logger3
                    .instance()
                    .debug(
                        WorkSchedulerHelper.TAG,
                        "Scheduling work " + (payload as WorkSpec).id,
                    )
                (owner as WorkSchedulerHelper).delegate.schedule(payload as WorkSpec)
            }

            9 -> {
                val continuation = payload as oq<Any?>
                val context = owner as CoroutineContextType
                continuation.C(context, Unit)
            }

            10 -> {
                val animation = payload as ef1
                val holder = animation.e
                val helper = owner as hf1
                val recyclerView = helper.q
                // Gives up if the recycler view is missing or its check fails, if the animation's
                // own flag is set, or if the holder has no adapter position (-1).
                if (recyclerView == null || !recyclerView.s) return
                if (animation.k || holder.getAbsoluteAdapterPosition() == -1) return

                val itemAnimator = recyclerView.itemAnimator
                // If the item animator reports busy, the loop is skipped and the task re-posts.
                // Otherwise it re-posts only when some entry in the list still has its flag clear.
                if (itemAnimator == null || !itemAnimator.f()) {
                    val animations = helper.p
                    val size = animations.size
                    var index = 0
                    // Stops once every recover animation has ended; otherwise checks again on the next frame.
                    while (true) {
                        if (index >= size) {
                            return
                        }
                        if (!(animations[index] as ef1).l) {
                            break
                        }
                        index++
                    }
                }
                recyclerView.post(this)
            }

            11 -> {
                val loop = owner as jk1
                val dispatcher = loop.b

                // Runs queued tasks, handing back to the dispatcher after 16 of them if it needs to dispatch.
                var handled = 0
                do {
                    try {
                        (payload as Runnable).run()
                    } catch (error: Throwable) {
                        ExceptionHandlers.handle(EmptyCoroutineContext, error)
                    }

                    // A null from the loop's queue ends the run without re-dispatching; otherwise
                    // the next task replaces payload, so this same object runs it. The loop
                    // continues while fewer than 16 have run or no dispatch is needed, so after 16
                    // tasks it yields as soon as the dispatcher asks.
                    val next = loop.J() ?: return
                    payload = next
                } while (++handled < 16 || !dispatcher.isDispatchNeeded(loop))
                dispatcher.dispatch(loop, this)
            }

            12 -> {
                val view = owner as MediaStoreGalleryView
                val recyclerView = view.recyclerView
                val listener = payload as DragSelectionTouchListener
                if (!listener.isAutoScrolling) return

                // Scrolls faster the closer the touch is to the top or bottom edge.
                val edge = recyclerView.height * 0.16f
                // With height 1000 the edge band is 160 pixels. A touchY of 80 gives
                // (160-80)/160*28 = 14, so -14. A touchY of 150 gives 1.75, truncated to 1 and
                // raised to the minimum 4, so -4. A touchY between 160 and 840 gives 0.
                val scrollDelta =
                    when {
                        listener.touchY < edge -> -max(4, ((edge - listener.touchY) / edge * 28f).toInt())
                        listener.touchY > recyclerView.height - edge -> {
                            max(4, ((listener.touchY - (recyclerView.height - edge)) / edge * 28f).toInt())
                        }

                        else -> 0
                    }

                if (scrollDelta != 0) {
                    recyclerView.scrollBy(0, scrollDelta)
                    // Probes one pixel beyond the edge being scrolled toward to find the item now
                    // entering view; the range is extended only when that position has changed.
                    val target = if (scrollDelta < 0) -1f else recyclerView.height + 1f
                    val position = listener.findPositionForY(target)
                    if (position != -1 && position != listener.lastPosition) {
                        listener.lastPosition = position
                        view.selectRange(listener.startPosition, position, listener.selectionMode)
                    }
                }

                // Re-posts every 16 ms until the listener stops auto-scrolling, even when no
                // scroll was needed this time.
                listener.host.postDelayed(this, 16L)
            }

            13 -> (owner as PhotoDetailAction).invoke()
            14 -> {
                val select = payload as p73
                val state = owner as SelectTimeoutState
                select.g(state, Unit)
            }

            15 -> (payload as ResultCallbackDispatcher).accept(owner)
            16 -> {
                val continuation = owner as oq<Any?>
                val cancelSignal = payload as CancelSignal
                continuation.C(cancelSignal, Unit)
            }

            17 -> {
                try {
                    (owner as Runnable).run()
                } finally {
                    // The finally block runs even when the task throws, so the executor's
                    // follow-up call, made while holding its e monitor, happens after every task.
                    val executor = payload as p83
                    synchronized(executor.e) {
                        executor.a()
                    }
                }
            }

            18 -> {
                val manager = owner as androidx.fragment.app.f
                // Removes the payload from both collections on the manager.
                manager.b.remove(payload as androidx.fragment.app.u)
                manager.c.remove(payload as androidx.fragment.app.u)
            }

            19 -> {
                val swipeState = (owner as SwipeDismissBehavior<*>).a
                // Re-posts itself on the next animation frame for as long as the check on the
                // behavior's state returns true.
                if (swipeState != null && swipeState.f()) {
                    (payload as View).postOnAnimation(this)
                }
            }

            20 -> {
                val tracker = owner as ConstraintsTracker
                val workManager = tracker.scheduler.workManager
                val workSpecId = payload as String
                var workSpec: WorkSpec? = null

                // The session is read under the work manager's lock. Nothing happens if there is
                // no session or if the spec has no constraints.
                synchronized(workManager.lock) {
                    val session = workManager.getSession(workSpecId)
                    if (session != null) {
                        workSpec = session.workSpec
                    }
                }

                if (workSpec != null && (workSpec as WorkSpec).hasConstraints()) {
                    // The spec and its job handle are stored under the same key while holding the
                    // tracker's lock, so both maps change together.
                    synchronized((owner as ConstraintsTracker).lock) {
                        (owner as ConstraintsTracker)
                            .specs
                            .put(SelrotecUtils.toWorkSpecKey(workSpec as WorkSpec), workSpec as WorkSpec)
                        val queueHandle =
                            LogTag.createJobHandle(
                                (owner as ConstraintsTracker).context,
                                workSpec as WorkSpec,
                                (owner as ConstraintsTracker).config.executor,
                                owner as ConstraintsTracker,
                            )
                        (owner as ConstraintsTracker)
                            .jobs
                            .put(SelrotecUtils.toWorkSpecKey(workSpec as WorkSpec), queueHandle)
                    }
                }
            }

            21 -> {
                val future = payload as ListenableFuture<Any?>
                val continuation = owner as oq<Any?>
                // A cancelled future takes a separate path and never reaches resumeWith.
                if (future.isCancelled()) {
                    continuation.d(null)
                    return
                }

                try {
                    continuation.resumeWith(Result.success(Future2.unwrap(future)))
                } catch (error: ExecutionException) {
                    // An ExecutionException without a cause becomes a NullPointerException thrown
                    // here; otherwise the continuation resumes with the cause as a failure.
                    val cause = error.cause ?: throw NullPointerException()
                    continuation.resumeWith(Result.failure(cause))
                }
            }

            22 -> {
                val webView = payload as WebView
                // Runs owner as script text in the web view; the result goes to a new
                // ScriptResultCallback.
                webView.evaluateJavascript(owner as String, ScriptResultCallback())
            }

            23 -> {
                // Unregisters the payload callback through the connectivity manager held by the
                // owner callback.
                val networkCallback = owner as NetworkCallbackImpl
                networkCallback.connectivityManager.unregisterNetworkCallback(
                    payload as NetworkCallbackImpl,
                )
            }

            24 -> checkPendingRecords()
            25 -> {
                // lastReport is set either way. On success it holds the service result; on failure
                // it holds a result marked unsuccessful whose resultCode carries the stack trace.
                try {
                    ActivityRetainedComponentBuilderImpl.lastReport =
                        ((owner as ActivityRetainedComponentBuilderImpl).next as DataReportService).reportData(
                            payload as DataReportRequest,
                        )
                    Log.d("APSecuritySdk", "rpc success")
                } catch (error: Throwable) {
                    val result = DataReportResult()
                    ActivityRetainedComponentBuilderImpl.lastReport = result
                    result.success = false

                    val errorText: String
                    StringWriter().let { writer ->
                        error.printStackTrace(PrintWriter(writer))
                        errorText = writer.toString()
                    }
                    result.resultCode = "static data rpc upload error, $errorText"

                    val logText: String
                    StringWriter().let { writer ->
                        error.printStackTrace(PrintWriter(writer))
                        logText = writer.toString()
                    }
                    Log.d("APSecuritySdk", "rpc failed:$logText")
                }
            }

            26 -> {
                val session = (owner as SessionHolder).session
                // Acts only when the session was not created. The event is then always logged, but
                // reported is set and the result description goes to the sink only when the remote
                // config is enabled.
                if (!session.created) {
                    DiagnosticsUtils.logEvent(session, "biz", "ErrActNotCreated", "")
                    if (RemoteConfig.get().enabled) {
                        session.reported = true
                        val result = MspHelper.getResultDescription()
                        (payload as ResultSink).accept(result)
                    }
                }
            }

            else -> {
                // Any kind not matched above lands here. Opening the condition in finally releases
                // a waiting thread even if the task throws.
                val signal = owner as ConditionVariable
                try {
                    (payload as BlockingRunnable).run()
                } finally {
                    signal.open()
                }
            }
        }
    }

    /**
     * Only kind 0 gets a custom text: a node holding the callback is appended to the tail of a
     * NavRequest named after this class, and that request's text is returned.
     */
    override fun toString(): String {
        if (kind.toInt() != 0) {
            return super.toString()
        }

        val message = NavRequest(FutureListenerTask::class.java.simpleName)
        val callback = owner as FutureCallbackAdapter
        val node = ActivityRetainedComponentBuilderImpl(26)
        (message.tail as ActivityRetainedComponentBuilderImpl).next = node
        message.tail = node
        node.payload = callback
        return message.toString()
    }
}
