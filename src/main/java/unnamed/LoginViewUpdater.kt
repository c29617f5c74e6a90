/*
 * Redraws the login buttons from Compose state. The send button shows the remaining seconds and
 * stays disabled while countdown is above zero. The login button shows a busy label while
 * loggingIn is true.
 */
package unnamed

import android.view.View
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** Refreshes the login form on recomposition: the code countdown and the busy login button. */
class LoginViewUpdater(
    private val onLoggedIn: () -> Unit,
    private val openUrl: LambdaDispatcher4,
    private val darkTheme: Boolean,
    private val loggingIn: MutableState<Boolean>,
    private val countdown: MutableIntState,
    private val viewState: MutableState<Any?>,
) : (View) -> Unit {
    override fun invoke(view: View) {
        val form = viewState.value as? LoginViewFactoryLambda.Form ?: return
        val seconds = countdown.intValue
        // With countdown at 42, the label ends in "(42s)" and the button is disabled. At 0 or
        // below, the plain label returns and the button is enabled again.
        form.sendButton.text = if (seconds > 0) "重新发送（${seconds}s）" else "获取验证码"
        form.sendButton.isEnabled = seconds <= 0
        form.loginButton.text = if (loggingIn.value) "登录中…" else "登录"
        form.loginButton.isEnabled = !loggingIn.value
    }
}
