package unnamed

/** Creates the lock a contact sheet screen's renders share. */
object RenderLocks {
    fun create(): ContinuationCaller = ContinuationCaller()
}
