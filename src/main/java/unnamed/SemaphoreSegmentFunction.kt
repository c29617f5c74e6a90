/*
 * Provides a function-reference object that builds a new SemaphoreSegment from an id and the
 * previous segment.
 */
package unnamed

import kotlin.jvm.internal.FunctionReferenceImpl

// Reference to createSegment, used to create the next segment of a semaphore's segment list.
class SemaphoreSegmentFunction(
    arity: Int,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, owner, name, signature, flags), Function2<Long, SemaphoreSegment?, Any?> {
    /**
     * Each call creates a fresh segment with its third argument fixed at 0.
     */
    override fun invoke(id: Long, prev: SemaphoreSegment?): Any? =
        SemaphoreSegment(id, prev, 0)

    companion object {
        // A single shared instance serves every caller.
        @JvmField
        val INSTANCE = SemaphoreSegmentFunction(
            2,
            SemaphoreKt::class.java,
            "createSegment",
            "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;",
            1
        )
    }
}
