/*
 * Runs a flow collection tied to a NativeMyOrdersActivity, with a byte kind choosing the path. The
 * two public constructors differ only in parameter order: the activity-first one builds kind 1 and
 * the flow-first one builds kind 0. Kind 1 passes a new kind 0 instance to
 * AppUtils3.repeatOnStarted, and kind 0 collects the flow into an ActionEmitter built from the
 * callback and the activity.
 */
package unnamed

import com.selrotec.NativeMyOrdersActivity
import kotlinx.coroutines.CoroutineScope

// Kind 0 collects [flow] into an [ActionEmitter]; kind 1 runs kind 0 through [AppUtils3.repeatOnStarted] for [activity].
class FlowCollectionCoroutine private constructor(
    val kind: Byte,
    val activity: NativeMyOrdersActivity,
    val flow: Flow2<*>,
    val callback: Function1<Any?, Any?>,
) : suspend (CoroutineScope) -> Unit {
    constructor(activity: NativeMyOrdersActivity, flow: Flow2<*>, callback: Function1<Any?, Any?>) :
        this(1, activity, flow, callback)

    constructor(flow: Flow2<*>, callback: Function1<Any?, Any?>, activity: NativeMyOrdersActivity) :
        this(0, activity, flow, callback)

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind.toInt()) {
            0 -> flow.collect(
                ActionEmitter(callback, activity, 7),
            )
            else -> AppUtils3.repeatOnStarted(
                activity,
                FlowCollectionCoroutine(flow, callback, activity),
            )
        }
    }
}
