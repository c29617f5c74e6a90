package unnamed

/** Hears how a profile install went: a compressed profile, or a result code with its detail. */
interface ProfileInstallerHook {
    fun logProfileCompressed()

    fun onResultReceived(code: Int, data: Any?)
}
