/*
 * Acts as a suspend lambda whose kind is fixed by the constructor that built it and picks one of
 * two jobs. Built with an activity, it fetches a pending order and its payment order concurrently
 * in the given scope and stores both on the activity. Built with a navigator, back stack, progress
 * state and predictive-back flag, it collects back-gesture events and pops the top entry once the
 * gesture completes. Each constructor leaves the other job's fields null, so invoke must receive
 * the input type that matches the kind: a CoroutineScope for kind 0 and a Flow of back events
 * otherwise.
 */
package unnamed

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.selrotec.NativePendingOrderDetailActivity
import com.selrotec.data.model.OrderDto
import com.selrotec.data.remote.subscription.PaymentOrderDto
import kotlin.coroutines.Continuation
import androidx.activity.BackEventCompat
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.ComposeNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow

/**
 * Suspend block with two uses selected by [kind]: loading a pending order together
 * with its payment order, and following a predictive back gesture over a back stack.
 */
class OrderLoadingCoroutine : suspend (Any?) -> Unit {
    @JvmField val kind: Byte
    @JvmField val owner: Any?
    @JvmField val navigator: ComposeNavigator?
    @JvmField val backStack: State<*>?
    @JvmField val backProgress: MutableFloatState?

    constructor(activity: NativePendingOrderDetailActivity, continuation: Continuation<*>?) {
        kind = 0
        owner = activity
        navigator = null
        backStack = null
        backProgress = null
    }

    constructor(
        navigator: ComposeNavigator,
        backStack: State<*>,
        backProgress: MutableFloatState,
        inPredictiveBack: MutableState<Boolean>,
        continuation: Continuation<*>?
    ) {
        kind = 1
        this.navigator = navigator
        this.backStack = backStack
        this.backProgress = backProgress
        owner = inPredictiveBack
    }

    override suspend fun invoke(input: Any?) {
        when (kind.toInt()) {
            0 -> loadOrder(input as CoroutineScope)
            else -> followBackGesture(input as Flow<BackEventCompat>)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun loadOrder(scope: CoroutineScope) {
        val activity = owner as NativePendingOrderDetailActivity
        // Both fetches start before either is awaited, so they run at the same time. The casts
        // below expect the task with byte 1 to yield a nullable OrderDto and the one with byte 2 a
        // Result of PaymentOrderDto.
        val orderRequest = scope.async { OrderFetchTask(activity, null, 1.toByte()).invoke(this) }
        val paymentRequest: Deferred<Any?> = scope.async { OrderFetchTask(activity, null, 2.toByte()).invoke(this) }
        // The order is stored and bound before the payment result is awaited, so the screen can
        // show the order even while the payment fetch is still running.
        val order = orderRequest.await() as OrderDto?
        activity.order = order
        activity.detailBinder().bind(order)
        val payment = paymentRequest.await() as Result<PaymentOrderDto>
        activity.paymentOrder = payment.getOrNull()
        // The payment error is only reported when the order itself could not be loaded.
        activity.errorMessage = if (order == null) payment.exceptionOrNull()?.message else null
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun followBackGesture(progressEvents: Flow<BackEventCompat>) {
        val inPredictiveBack = owner as MutableState<Boolean>
        val navigator = this.navigator!!
        val backStack = this.backStack!!
        val backProgress = this.backProgress!!
        // With fewer than two entries there is nothing to go back to, so the events are drained
        // without preparing any transition or popping anything.
        if ((backStack.value as List<*>).size < 2) {
            progressEvents.collect {}
            return
        }
        backProgress.floatValue = 0.0f
        val entry = (backStack.value as List<*>).last() as NavBackStackEntry
        // Both the top entry and the one beneath it are prepared so that the two can be shown
        // while the gesture is in progress.
        navigator.prepareForTransition(entry)
        navigator.prepareForTransition((backStack.value as List<*>)[(backStack.value as List<*>).size - 2] as NavBackStackEntry)
        try {
            progressEvents.collect(ActionEmitter(inPredictiveBack, backProgress, 11.toByte()))
            // The pop is reached only when the event flow completes normally. If collection is
            // cancelled or throws, the pop is skipped.
            navigator.popBackStack(entry, false)
        } finally {
            // The flag is cleared whether the gesture commits or is abandoned.
            inPredictiveBack.value = false
        }
    }
}
