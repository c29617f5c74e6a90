package unnamed

/** A future completed from outside: its result, the listeners to run and the threads waiting on it. */
open class ResolvableFuture {
    @Volatile
    @JvmField
    var value: Any? = null

    @Volatile
    @JvmField
    var listeners: FutureListener? = null

    @Volatile
    @JvmField
    var waiters: FutureWaiter? = null
}
