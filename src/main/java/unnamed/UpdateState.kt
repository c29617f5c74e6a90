package unnamed

/** Where an app update stands: nothing yet, downloading at a percentage (negative while connecting), downloaded, or waiting for the install permission. */
sealed class UpdateState {
    object Idle : UpdateState()

    data class Downloading(val progress: Int) : UpdateState()

    object ReadyToInstall : UpdateState()

    object PermissionRequired : UpdateState()
}
