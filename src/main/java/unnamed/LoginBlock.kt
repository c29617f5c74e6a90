package unnamed

import com.selrotec.data.remote.subscription.UserInfo
import kotlinx.coroutines.CoroutineScope

/**
 * The phone-only login: a number on the server's SMS-bypass allowlist signs in without a code,
 * so the SMS login is sent with an empty code and the server decides.
 */
class LoginBlock(
    private val authManager: UserAuthManager,
    private val phoneNumber: String,
) : suspend (CoroutineScope) -> Result<UserInfo> {
    override suspend fun invoke(scope: CoroutineScope): Result<UserInfo> =
        authManager.loginWithSms(phoneNumber.trim(), "")
}
