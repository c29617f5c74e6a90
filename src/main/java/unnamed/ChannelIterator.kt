/*
 * Implements a suspending hasNext/next pair over a BufferedChannel. awaitNext claims receive cells
 * by index until it finds an element, sees the channel closed, or must suspend, and it stores what
 * it found in state for nextValue to hand out. state holds either a received element or one of the
 * noResult and closed markers, and continuation holds the parked caller while a cell waits for a
 * sender. Calls must alternate: awaitNext first, then nextValue, which resets state to noResult.
 * While the caller is parked, the iterator itself is handed to updateCellReceive as the waiter.
 */
package unnamed

import kotlin.Result
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class ChannelIterator(val channel: BufferedChannel<Any?>) : ItemBindListener {
    /**
     * Starts as noResult; an element left here makes later awaitNext calls return true without
     * claiming another cell.
     */
    var state: Any? = ChannelConstants.noResult
    /**
     * Set only between parking in awaitNext and being resumed; resumeClosed asserts it is
     * non-null.
     */
    var continuation: CancellableContinuation<Boolean>? = null

    /**
     * Clears continuation and marks state closed before resuming, so a following nextValue throws;
     * the caller gets false on a plain close, or the close cause as a failure.
     */
    fun resumeClosed() {
        val closed = continuation!!
        this.continuation = null
        this.state = ChannelConstants.closed
        val closeCause = channel.closeCause()
        if (closeCause == null) {
            closed.resumeWith(Result.success(false))
        } else {
            closed.resumeWith(Result.failure(closeCause))
        }
    }

    /**
     * Forwards the cell position to the parked continuation; does nothing when no caller is
     * parked.
     */
    override fun bind(segment: PointerSegment, index: Int) {
        continuation?.bind(segment, index)
    }

    suspend fun awaitNext(): Any? {
        val currentState = this.state
        // An element fetched but not yet taken counts as available; the closed marker does not, so
        // the channel is checked again.
        if (currentState !== ChannelConstants.noResult && currentState !== ChannelConstants.closed) {
            return true
        }

        // Read once; later failed cells move this local forward instead of rereading the shared
        // segment.
        var segment = BufferedChannel.receiveSegmentUpdater.get(channel) as ChannelSegment
        while (true) {
            if (channel.isClosedForReceive()) {
                this.state = ChannelConstants.closed
                val closeCause = channel.closeCause()
                if (closeCause != null) {
                    throw closeCause
                }
                return false
            }

            // Each pass claims a fresh global receive index, so a claimed index is never reused;
            // for example, if segmentSize were 32, index 70 would map to segment 2, offset 6.
            val index = BufferedChannel.receiversUpdater.getAndIncrement(channel)
            val segmentId = index / ChannelConstants.segmentSize
            val offset = (index % ChannelConstants.segmentSize).toInt()
            val targetSegment = if (segment.id != segmentId) {
                // If the segment cannot be found, the claimed index is dropped and the loop claims
                // the next one.
                channel.findReceiveSegment(segmentId, segment) ?: continue
            } else {
                segment
            }

            // This first attempt passes no waiter, so the cell yields an element, reports failed,
            // or asks the caller to suspend through suspendedNoWaiter.
            val result = channel.updateCellReceive(targetSegment, offset, index, null)
            when (result) {
                // With no waiter this result is not expected; it is logged, and awaitNext returns
                // null rather than a Boolean.
                ChannelConstants.suspended -> {
                    Logger2.logErrorMessage("unreachable")
                    return null
                }
                ChannelConstants.failed -> {
                    // cleanPrev runs only when senders have already passed this index.
                    if (index < channel.sendersCount()) {
                        targetSegment.cleanPrev()
                    }
                    segment = targetSegment
                    continue
                }
                // The continuation is stored in the field before the cell is retried with this
                // iterator as waiter.
                ChannelConstants.suspendedNoWaiter -> return suspendCoroutineUninterceptedOrReturn { continuation ->
                    val cancellableContinuation = WalletPickerActivity3.cancellableContinuationOf(continuation.intercepted())
                    try {
                        this.continuation = cancellableContinuation
                        val waitResult = channel.updateCellReceive(targetSegment, offset, index, this)
                        val undeliveredElement = channel.onUndeliveredElement

                        when (waitResult) {
                            // The caller stays parked, and the cell position is bound to its
                            // continuation.
                            ChannelConstants.suspended -> bind(targetSegment, offset)
                            ChannelConstants.failed -> {
                                if (index < channel.sendersCount()) {
                                    targetSegment.cleanPrev()
                                }

                                // Repeats the outer claim loop, now always passing this iterator
                                // as waiter; a close resumes the caller through resumeClosed
                                // instead of returning.
                                var retrySegment = BufferedChannel.receiveSegmentUpdater.get(channel) as ChannelSegment
                                while (true) {
                                    if (channel.isClosedForReceive()) {
                                        resumeClosed()
                                        break
                                    }

                                    val nextIndex = BufferedChannel.receiversUpdater.getAndIncrement(channel)
                                    val nextSegmentId = nextIndex / ChannelConstants.segmentSize
                                    val nextOffset = (nextIndex % ChannelConstants.segmentSize).toInt()
                                    if (retrySegment.id != nextSegmentId) {
                                        retrySegment = channel.findReceiveSegment(nextSegmentId, retrySegment) ?: continue
                                    }

                                    val retryResult = channel.updateCellReceive(retrySegment, nextOffset, nextIndex, this)
                                    when (retryResult) {
                                        ChannelConstants.suspended -> {
                                            bind(retrySegment, nextOffset)
                                            break
                                        }
                                        ChannelConstants.failed -> {
                                            if (nextIndex < channel.sendersCount()) {
                                                retrySegment.cleanPrev()
                                            }
                                        }
                                        // Once a waiter is passed, this result is treated as a
                                        // broken invariant.
                                        ChannelConstants.suspendedNoWaiter -> throw IllegalStateException("unexpected")
                                        else -> {
                                            retrySegment.cleanPrev()
                                            this.state = retryResult
                                            this.continuation = null
                                            // An ElementCancellationHandler built from
                                            // onUndeliveredElement and the element goes along only
                                            // when that callback is set; otherwise null is passed.
                                            cancellableContinuation.resume(
                                                true,
                                                if (undeliveredElement == null) null else ElementCancellationHandler(undeliveredElement, retryResult, 0.toByte())
                                            )
                                            break
                                        }
                                    }
                                }
                            }
                            else -> {
                                targetSegment.cleanPrev()
                                this.state = waitResult
                                this.continuation = null
                                cancellableContinuation.resume(
                                    true,
                                    if (undeliveredElement == null) null else ElementCancellationHandler(undeliveredElement, waitResult, 0.toByte())
                                )
                            }
                        }
                    } catch (throwable: Throwable) {
                        // Any failure while registering releases the claimed continuation and then
                        // propagates.
                        cancellableContinuation.releaseClaimed()
                        throw throwable
                    }

                    // Yields COROUTINE_SUSPENDED unless a branch above already resumed the
                    // continuation, in which case the Boolean comes back directly.
                    cancellableContinuation.getResult()
                }
                else -> {
                    // An element was ready at once, so it is kept in state and no suspension
                    // happens.
                    targetSegment.cleanPrev()
                    this.state = result
                    return true
                }
            }
        }
    }

    /**
     * Consumes what awaitNext stored: it returns the element and resets state to noResult, or
     * throws channel.receiveException() when the closed marker was stored.
     */
    fun nextValue(): Any? {
        val currentState = this.state
        if (currentState !== ChannelConstants.noResult) {
            this.state = ChannelConstants.noResult
            if (currentState === ChannelConstants.closed) {
                throw channel.receiveException()
            }
            return currentState
        }
        // Called with nothing pending, it logs and returns null instead of throwing.
        Logger2.logErrorMessage("`hasNext()` has not been invoked")
        return null
    }
}
