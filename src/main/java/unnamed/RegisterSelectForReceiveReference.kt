/*
 * Registers a receive on a channel for a select instance, packaged as a three-argument function
 * reference. The invoke method reads the current receive segment and claims a receive slot from
 * the channel's counter. It then finds the slot's segment and cell. The cell update result decides
 * whether the select keeps a segment and index to wait on, takes a value, or retries. The
 * companion's INSTANCE carries the reference name and signature.
 */
package unnamed

import kotlin.jvm.internal.FunctionReferenceImpl

/** Reference to [BufferedChannel]'s registerSelectForReceive, used to register a select clause on receive. */
class RegisterSelectForReceiveReference(
    arity: Int,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, owner, name, signature, flags), Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val channel = p1 as BufferedChannel
        val select = p2 as SelectInstance?
        var s: ChannelSegment =
            UnsafeHolder.unsafe.getObjectVolatile(channel, BufferedChannel.receiveSegmentField) as ChannelSegment
        // Retries on a failed cell until the receive is resolved for the select instance.
        while (true) {
            if (channel.isClosedForReceive()) {
                // A closed channel hands CLOSED straight to the select.
                select!!.result = ChannelConstants.CLOSED
            } else {
                val r: Long = BufferedChannel.receiveCounter.getAndIncrement(channel)
                val segmentSize = ChannelConstants.SEGMENT_SIZE
                val id: Long = r / segmentSize
                // For example, with a segment size of 32, r = 70 gives segment id 2 and index 6.
                val index: Int = (r % segmentSize).toInt()
                val segment: ChannelSegment = if (s.id != id) {
                    // If the segment cannot be found, the loop claims a new slot.
                    channel.findSegmentReceive(id, s) ?: continue
                } else {
                    s
                }
                val result: Any? = channel.updateCellReceive(segment, index, r, select)
                if (result === ChannelConstants.SUSPEND) {
                    if (select != null) {
                        select.segment = segment
                        // On suspend, the select records where it waits.
                        select.index = index
                    }
                } else {
                    if (result === ChannelConstants.FAILED) {
                        if (r < channel.sendCounterValue()) {
                            // Earlier segments are cleaned only when a send has already reached
                            // this slot.
                            segment.cleanPrev()
                        }
                        s = segment
                        continue
                    }
                    if (result === ChannelConstants.NO_ELEMENT) {
                        Logger2.logErrorMessage("unexpected")
                        return null
                    }
                    // A received value cleans earlier segments before it is stored as the select
                    // result.
                    segment.cleanPrev()
                    select!!.result = result
                }
            }
            return Unit
        }
    }

    companion object {
        @JvmField
        val INSTANCE = RegisterSelectForReceiveReference(
            3,
            BufferedChannel::class.java,
            "registerSelectForReceive",
            "registerSelectForReceive(Lkotlinx/coroutines/selects/SelectInstance;Ljava/lang/Object;)V",
            0
        )
    }
}
