package unnamed

/** A thread blocked on a [ResolvableFuture], linked to the next waiter. */
class FutureWaiter(@JvmField var thread: Thread?) {
    @JvmField
    var next: FutureWaiter? = null

    companion object {
        /** Marks a future whose waiters have already been released. */
        @JvmField
        val TOMBSTONE = FutureWaiter(null)
    }
}
