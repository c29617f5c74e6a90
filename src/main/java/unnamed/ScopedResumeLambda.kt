package unnamed

internal suspend fun SuspendDataSource.scopedResume(
    owner: Dispatcher2,
    callback: EventHandler,
    mode: Byte,
): Any? {
    // Dispatch is always immediate; the mode argument never changes it.
    val dispatchMode = DispatchMode.IMMEDIATE
    // Sync only when not already running inside an open scope
    if (!isInTransaction()) {
        owner.tracker().sync()
    }
    // Any nonzero mode is passed on as 1, so the block only ever sees 0 or 1.
    val block = SuspendBlockLambda(null, callback, if (mode == 0.toByte()) 0.toByte() else 1.toByte())
    val result = fetchPhotos(dispatchMode, block)
    // Refresh once the outermost scope has finished
    if (!isInTransaction()) {
        val tracker = owner.tracker()
        tracker.syncTask.refresh(tracker.scheduledHook, tracker.completedHook)
    }
    return result
}
