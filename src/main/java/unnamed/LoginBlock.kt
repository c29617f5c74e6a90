package unnamed

import com.selrotec.data.remote.subscription.UserInfo
import kotlinx.coroutines.CoroutineScope

/**
 * The phone-only login: the SMS login goes with the fixed code 000000 (RemoteFetchCoroutine 1),
 * and the server decides.
 */
class LoginBlock(
    private val authManager: UserAuthManager,
    private val phoneNumber: String,
) : suspend (CoroutineScope) -> Result<UserInfo> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope): Result<UserInfo> =
        RemoteFetchCoroutine.remoteFetchCoroutine(authManager, phoneNumber.trim(), 1) as Result<UserInfo>
}
