/*
 * Runs as a suspend block that either collects `flow` directly, handing each value to `block`
 * through an `ActionEmitter`, or repeats that same collection under the activity's lifecycle. The
 * constructor used decides which: activity-first sets kind 1 and flow-first sets kind 0. Kind 1
 * builds a new kind-0 instance inside `repeatOnLifecycle(STARTED)`, so collection starts each time
 * the activity reaches STARTED and is cancelled when it drops below it.
 */
package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.selrotec.NativePendingOrderDetailActivity
import kotlinx.coroutines.CoroutineScope

class ActivityFlowCollector : suspend (CoroutineScope) -> Unit {
    /**
     * Fixed by the constructor chosen; 0 collects directly, and any other value goes through the
     * lifecycle branch.
     */
    @JvmField val kind: Byte
    @JvmField val activity: NativePendingOrderDetailActivity
    @JvmField val flow: Flow2<*>
    @JvmField val block: Function1<Any?, Any?>

    constructor(
        activity: NativePendingOrderDetailActivity,
        flow: Flow2<*>,
        block: Function1<Any?, Any?>,
    ) {
        kind = 1
        this.activity = activity
        this.flow = flow
        this.block = block
    }

    constructor(
        flow: Flow2<*>,
        block: Function1<Any?, Any?>,
        activity: NativePendingOrderDetailActivity,
    ) {
        kind = 0
        this.flow = flow
        this.block = block
        this.activity = activity
    }

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind.toInt()) {
            // 收集 flow，把每个值交给 block
            0 -> flow.collect(ActionEmitter(block, activity, 8))
            // 在 activity 的生命周期内执行收集
            else -> {
                val state = Lifecycle.State.DESTROYED
                // This wraps a kind-0 copy, so the actual collection runs inside repeatOnLifecycle
                // while this activity is started.
                activity.repeatOnLifecycle(Lifecycle.State.STARTED) { ActivityFlowCollector(flow, block, activity).invoke(this) }
            }
        }
    }
}
