/*
 * Tests WebDAV connection settings by storing them as the current account and listing the server
 * root, then either keeps them or restores the earlier account. Progress and outcome go into
 * stateFlow: isTesting is raised first and cleared at the end, along with setting account,
 * setupSuccess or setupError. Each state change is a compareAndSet retry loop, so a concurrent
 * update between the read and the write makes the loop read again instead of being lost.
 */
package unnamed

import com.selrotec.data.model.WebDAVAccountItem
import com.selrotec.data.model.WebDAVProvider
import com.selrotec.data.webdav.WebDAVAccountStore

internal suspend fun WebDavBrowserViewModel.testAndSave(
    useHttps: Boolean,
    host: String,
    port: String,
    path: String,
    name: String,
    user: String,
    password: String,
    provider: WebDAVProvider,
    accountId: String,
    save: Boolean
) {
    do {
        val state = stateFlow.value
    } while (!stateFlow.compareAndSet(state, state.copy(setupError = null, setupSuccess = null, isTesting = true)))

    var rollbackAccount: (() -> Unit)? = null

    try {
        val scheme = if (useHttps) "https" else "http"
        val cleanHost = host.trim()
        if (cleanHost.isEmpty()) throw Exception("请输入主机地址")
        val hostUrl = buildString {
            append("$scheme://$cleanHost")
            val portStr = port.trim()
            if (portStr.isNotEmpty()) append(":$portStr")
        }
        var normalizedPath = path.trim().ifEmpty { "/" }
        if (!normalizedPath.startsWith("/")) normalizedPath = "/$normalizedPath"
        var baseURL = hostUrl + normalizedPath
        if (!baseURL.endsWith("/")) baseURL += "/"

        // A blank name gives a null displayName, while the form data keeps the raw, untrimmed
        // input.
        val displayName = name.trim().ifEmpty { null }

        val formData = WebDAVAccountStore.FormData(
            displayName = name,
            host = host,
            port = port,
            path = path,
            useHttps = useHttps,
            username = user,
            provider = provider
        )
        // Form input is kept even when the test fails; the password is stored with the account.
        accountStore.saveFormData(formData)

        val oldAccount = accountStore.loadAccount()
        // The password is read only when an account exists. The rollback restores the old account
        // only if this password is non-empty; otherwise it clears the account.
        val oldPassword = if (oldAccount != null) accountStore.passwordForCurrentAccount() else null
        // Restores the previously stored account when the new settings are only tested or fail
        rollbackAccount = fun() {
            if (oldAccount != null && !oldPassword.isNullOrEmpty()) {
                accountStore.saveAccount(oldAccount, oldPassword)
            } else {
                accountStore.clearAccount()
            }
        }

        val newAccount = WebDAVAccountItem(
            baseURLString = baseURL,
            username = user,
            displayName = displayName,
            provider = provider
        )
        // Only the password is trimmed here; the user name is stored as typed.
        accountStore.saveAccount(newAccount, password.trim())
        AppLogger.log(LogCategory.WEBDAV, "testAndSave baseURL='$baseURL'", "save=$save user=$user")

        // If the listing throws, control goes to the catch block, which rolls back and reports the
        // message.
        webDavService.list("")

        if (save) {
            AppLogger.log(LogCategory.WEBDAV, "连接成功，进入浏览模式", "baseURL=$baseURL configOnly=true")
            // 连接成功，进入浏览模式
            do {
                val state = stateFlow.value
            } while (!stateFlow.compareAndSet(state, state.copy(account = newAccount, isTesting = false)))
            // saved is set only after the state already holds the new account.
            saved.value = true
        } else {
            // 仅测试连接，回滚配置
            rollbackAccount?.invoke()
            AppLogger.log(LogCategory.WEBDAV, "测试连接成功", null)
            do {
                val state = stateFlow.value
            } while (!stateFlow.compareAndSet(state, state.copy(setupSuccess = "✅ 连接成功！", isTesting = false)))
        }
    } catch (e: Exception) {
        // rollbackAccount is still null when the host was blank, so that failure leaves the stored
        // account untouched.
        rollbackAccount?.invoke()
        do {
            val state = stateFlow.value
        } while (!stateFlow.compareAndSet(state, state.copy(
            setupError = e.localizedMessage,
            isTesting = false
        )))
    }
}
