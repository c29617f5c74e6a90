/*
 * Runs one refresh step for a QueryInvalidationTracker: variants 0 and 1 call tracker.load(),
 * others call refresh().
 */
package unnamed

class SaveFilmRollCoroutine(
    val owner: QueryInvalidationTracker,
    val variant: Byte
) {
    suspend fun execute() {
        when (variant) {
            0.toByte() -> owner.tracker.load()
            1.toByte() -> owner.tracker.load()
            else -> owner.refresh()
        }
    }
}
