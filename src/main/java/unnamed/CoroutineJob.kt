/*
 * Declares a job contract that lives in a coroutine context as an element, covering its lifecycle,
 * its parent-child links and its completion callbacks. Both invokeOnCompletion overloads return an
 * nh0. The longer overload also takes the onCancelling and invokeImmediately flags.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.sequences.Sequence

interface CoroutineJob : CoroutineContext.Element {
  public suspend fun join()

  public fun start(): Boolean

  public fun isCancelled(): Boolean

  public fun attachChild(child: yf1): qt

  public fun cancel(cause: CancellationException?)

  public fun getChildren(): Sequence<CoroutineJob>

  public fun getCancellationException(): CancellationException

  public fun invokeOnCompletion(handler: (Throwable?) -> Unit): nh0

  public fun isActive(): Boolean

  public fun invokeOnCompletion(
    onCancelling: Boolean,
    invokeImmediately: Boolean,
    handler: ze1,
  ): nh0
}
