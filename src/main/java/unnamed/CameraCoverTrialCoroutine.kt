/*
 * Routes a trial request to the repository's API: kind zero fetches the status, and any other kind
 * starts the trial.
 */
package unnamed

object CameraCoverTrialCoroutine {

    suspend operator fun invoke(source: CameraCoverTrialRepository, kind: Byte): Any? {
        val api = source.api
        return when (kind) {
            0.toByte() -> api.getCameraCoverTrialStatus()
            else -> api.startCameraCoverTrialIfNeeded(mapOf())
        }
    }
}
