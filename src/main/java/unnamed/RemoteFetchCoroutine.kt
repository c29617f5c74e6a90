package unnamed

import kotlin.Result

object RemoteFetchCoroutine {
    /**
     * Runs the [UserAuthManager] request selected by [mode]: 0 sends the SMS code, anything else logs in.
     */
    @JvmStatic
    suspend fun remoteFetchCoroutine(authManager: UserAuthManager, phoneNumber: String, mode: Byte): Result<Any> = when (mode.toInt()) {
        // Only mode 0 sends the code; every other value takes the login branch.
        0 -> authManager.sendSmsCode(phoneNumber)
        else -> authManager.loginWithSms(phoneNumber, "000000")
    }
}
