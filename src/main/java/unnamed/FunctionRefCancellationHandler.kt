/*
 * A three-argument function reference bound to a BufferedChannel that hands an element to the
 * channel's onUndeliveredElement handler with a coroutine context. kind 1 names the channel-result
 * method and signature, and any other kind names the plain one.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.FunctionReferenceImpl

class FunctionRefCancellationHandler(
    channel: BufferedChannel<*>,
    val kind: Byte,
) : FunctionReferenceImpl(
    3,
    channel,
    BufferedChannel::class.java,
    if (kind.toInt() == 1) "onCancellationChannelResultImplDoNotCall" else "onCancellationImplDoNotCall",
    if (kind.toInt() == 1) {
        "onCancellationChannelResultImplDoNotCall-5_sEAP8(Ljava/lang/Throwable;Ljava/lang/Object;Lkotlin/coroutines/CoroutineContext;)V"
    } else {
        "onCancellationImplDoNotCall(Ljava/lang/Throwable;Ljava/lang/Object;Lkotlin/coroutines/CoroutineContext;)V"
    },
    0,
), Function3<Any?, Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        val element = when (kind.toInt()) {
            // For kind 0 the second argument is the element itself; for any other kind it is
            // unwrapped from a ValueHolderLike holder through nullIfSentinel and must not come
            // back null.
            0 -> p2
            else -> ValueHolderLike.nullIfSentinel((p2 as ValueHolderLike).holder)!!
        }
        val bufferedChannel = receiver as BufferedChannel<Any?>
        // onUndeliveredElement must be set on the channel, or the non-null assertion throws.
        ChannelInternals.callUndeliveredElement(bufferedChannel.onUndeliveredElement!!, element, p3 as CoroutineContext)
    }
}
