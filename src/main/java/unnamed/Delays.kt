package unnamed

/** Suspending waits of the startup and re-auth observers. */
object Delays {
    suspend fun pause(ms: Long) = kotlinx.coroutines.delay(ms)

    suspend fun delay(ms: Long) = kotlinx.coroutines.delay(ms)
}
