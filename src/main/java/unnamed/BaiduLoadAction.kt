/*
 * Loads one Baidu netdisk folder through the view model and writes either the new listing or an
 * error message into the view model's shared state flow. On failure it may log the user out first,
 * then builds the message by walking the cause chain for network faults before falling back to
 * checks on the exception type. Cancellation is rethrown untouched.
 */
package unnamed

import android.util.Log
import com.selrotec.data.remote.auth.BaiduAuthException
import com.selrotec.data.remote.baidu.BaiduNetdiskException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.cert.CertPathValidatorException
import java.security.cert.CertificateException
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.update
import retrofit2.HttpException

class BaiduLoadAction(
    private val viewModel: BaiduBrowserViewModel,
    private val path: String,
    private val forceRefresh: Boolean
) {
    suspend operator fun invoke() {
        val state = viewModel.state
        val authService = viewModel.authService
        try {
            val items = viewModel.fetchFolderContents(path, forceRefresh)
            Log.d("BaiduBrowser", "load success path=$path items=${items.size}")
            // Path and items are replaced together and the selection is cleared, so no ids from
            // the previous listing stay selected.
            state.update {
                it.copy(
                    path = path,
                    items = items,
                    loading = false,
                    selectedIds = emptySet()
                )
            }
        } catch (error: CancellationException) {
            // Caught before the generic Exception branch so that coroutine cancellation propagates
            // instead of being shown as a load error.
            throw error
        } catch (error: Exception) {
            Log.w("BaiduBrowser", "load failed path=$path: ${error.message}", error)
            val sessionExpired = error is BaiduAuthException.Unauthorized

            // Only an expired login hides the error message; some server errors log out and still show it
            var needsRelogin = sessionExpired
            if (sessionExpired) {
                authService.logout()
            } else if (error is BaiduNetdiskException.ServerError) {
                // Example: errno -6 logs out and sets needsRelogin, so the state ends up with
                // error = null, while errno 110 logs out but its message is still shown.
                when (error.errno) {
                    -6 -> {
                        authService.logout()
                        needsRelogin = true
                    }
                    110, 111, 20011 -> authService.logout()
                }
            }

            // Network causes take priority over the exception type, so a ServerError whose cause
            // chain holds an UnknownHostException gets the network message, not the errno message.
            val fallback = run {
                var e: Throwable? = error
                // Checks the error itself first, then each nested cause, until the chain ends.
                while (e != null) {
                    when (e) {
                        is UnknownHostException -> return@run "无法连接网络，请检查您的网络设置"
                        is SocketTimeoutException -> return@run "连接超时，请检查网络后重试"
                        is ConnectException -> return@run "服务器连接失败，请检查网络"
                        is SSLHandshakeException,
                        is CertificateException,
                        is CertPathValidatorException -> {
                            return@run "网络连接不安全，请检查您的网络环境或尝试关闭代理/VPN"
                        }
                    }
                    e = e.cause
                }

                // Reached only when no cause in the chain matched a network or certificate type.
                if (error is BaiduAuthException.Unauthorized) {
                    "登录已过期，请重新登录"
                } else {
                    when (error) {
                    is BaiduAuthException.OpenApiError -> {
                        when (error.code) {
                            403 -> "百度网盘权限受限 (403)。\n这可能是因为登录已过期或处于内测阶段，建议尝试【重新登录】或检查百度后台权限设置。"
                            else -> error.message ?: "网盘登录失败 (错误码: ${error.code})"
                        }
                    }
                    is BaiduNetdiskException.ServerError -> {
                        // The -6 message is built here but then discarded, because needsRelogin is
                        // true for that errno.
                        when (error.errno) {
                            -9 -> "请求参数错误，可能是路径格式问题。\n建议尝试【重新登录】或【刷新】重试"
                            -6 -> "百度网盘登录过期，请重新登录"
                            20011 -> "百度账号权限限制，请联系管理人员添加白名单"
                            31142 -> "网盘文件获取超时，请稍后重试"
                            else -> error.errmsg ?: "网盘服务暂不可用 (错误码: ${error.errno})"
                        }
                    }
                    is HttpException -> {
                        if (error.code() == 403) {
                            "访问被拒绝 (403)。\n建议尝试【重新登录】以同步最新权限，或稍后重试。"
                        } else {
                            "网盘服务响应异常 (${error.code()})"
                        }
                    }
                    else -> error.message ?: "加载失败，请刷新重试"
                    }
                }
            }
            // Path and items are left as they were, so the previous listing stays in the state
            // next to the error.
            state.update {
                it.copy(
                    loading = false,
                    error = if (needsRelogin) null else fallback,
                    selectedIds = emptySet()
                )
            }
        }
    }
}
