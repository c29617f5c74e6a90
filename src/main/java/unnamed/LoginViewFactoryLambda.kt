/*
 * Builds the SMS login screen from plain Android views and wires its two buttons to coroutines
 * launched on scope. The send button asks authManager for a code and sets countdown to 60. The
 * login button calls loginWithSms and, on success, runs onLoggedIn. The finished Form is published
 * through viewState so that LoginViewUpdater can redraw the button labels. Messages go to both
 * errorState and the on-screen message line. sendLock and loginLock are taken with withLock, so
 * each kind of request runs under its own lock.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

/**
 * Builds the SMS login form of [NativeLoginScreen]: phone, code with its send button, the
 * agreement, and login. A login that succeeds calls [onLoggedIn]; [onBack] leaves the screen.
 */
class LoginViewFactoryLambda(
    private val initialText: String?,
    private val darkTheme: Boolean,
    private val onLoggedIn: () -> Unit,
    private val openUrl: LambdaDispatcher4,
    private val errorState: MutableState<Any?>,
    private val viewState: MutableState<Any?>,
    private val scope: CoroutineScope,
    private val sendLock: DataStatus,
    private val loggingIn: MutableState<Boolean>,
    private val authManager: UserAuthManager,
    private val countdown: MutableIntState,
    private val loginLock: DataStatus,
    private val onBack: () -> Unit,
) : (Context) -> View {
    /** The views [LoginViewUpdater] refreshes. */
    class Form(val root: LinearLayout, val message: TextView, val sendButton: Button, val loginButton: Button)

    /**
     * Each call builds a fresh form and overwrites viewState, so LoginViewUpdater works on the
     * views from the latest call.
     */
    override fun invoke(context: Context): View {
        val text = if (darkTheme) Color.WHITE else Color.BLACK
        /**
         * Density converts dp to pixels; at density 2.0, the 24 dp padding below becomes 48 px.
         */
        val dp = context.resources.displayMetrics.density
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(if (darkTheme) Color.BLACK else Color.WHITE)
            val pad = (24 * dp).toInt()
            setPadding(pad, pad, pad, pad)
        }
        root.addView(TextView(context).apply { this.text = "返回"; setTextColor(text); setOnClickListener { onBack() } })
        root.addView(TextView(context).apply { this.text = "手机号登录"; textSize = 24f; setTextColor(text) })
        val message = TextView(context).apply { this.text = initialText.orEmpty(); setTextColor(Color.GRAY) }
        root.addView(message)
        val phone = EditText(context).apply { hint = "手机号"; inputType = InputType.TYPE_CLASS_PHONE; setTextColor(text) }
        root.addView(phone)
        val code = EditText(context).apply { hint = "验证码"; inputType = InputType.TYPE_CLASS_NUMBER; setTextColor(text) }
        root.addView(code)
        val agree = CheckBox(context).apply { this.text = "我已阅读并同意用户协议与隐私政策"; setTextColor(text) }
        root.addView(agree)
        root.addView(TextView(context).apply {
            this.text = "用户协议"
            setTextColor(Color.BLUE)
            setOnClickListener { openUrl.invoke("https://app.example/terms") }
        })
        root.addView(TextView(context).apply {
            this.text = "隐私政策"
            setTextColor(Color.BLUE)
            setOnClickListener { openUrl.invoke("https://app.example/privacy-android") }
        })
        val sendButton = Button(context).apply { this.text = "获取验证码" }
        val loginButton = Button(context).apply { this.text = "登录" }
        root.addView(sendButton)
        root.addView(loginButton)
        val form = Form(root, message, sendButton, loginButton)
        /**
         * The form is published before the listeners are attached. Until this assignment runs,
         * LoginViewUpdater finds no Form and returns without doing anything.
         */
        viewState.value = form

        sendButton.setOnClickListener {
            val number = phone.text.toString().trim()
            // After trimming, the number must be exactly 11 characters. Any other length shows the
            // message and returns without sending a request.
            if (number.length != 11) return@setOnClickListener showError(form, "请输入 11 位手机号")
            // A tap is ignored silently while the countdown is above zero or while a send still
            // holds the lock, so repeated taps do not start further requests.
            if (countdown.intValue > 0 || sendLock.isLocked) return@setOnClickListener
            scope.launch {
                // The lock is held for the whole request, so isLocked stays true until the result
                // is handled. On success, the returned string is shown and the countdown is set to
                // 60. On failure, the exception's message is shown, or a default text when it has
                // none.
                sendLock.withLock {
                    authManager.sendSmsCode(number)
                        .onSuccess { countdown.intValue = 60; showError(form, it) }
                        .onFailure { showError(form, it.message ?: "发送失败") }
                }
            }
        }
        loginButton.setOnClickListener {
            val number = phone.text.toString().trim()
            val sms = code.text.toString().trim()
            // The checks run in order: agreement, then non-empty fields, then the lock. Only the
            // first failing check shows its message. Unlike the send button, this path does not
            // check the phone number's length.
            if (!agree.isChecked) return@setOnClickListener showError(form, "请先同意用户协议与隐私政策")
            if (number.isEmpty() || sms.isEmpty()) return@setOnClickListener showError(form, "请输入手机号和验证码")
            if (loginLock.isLocked) return@setOnClickListener
            scope.launch {
                loginLock.withLock {
                    // loggingIn drives LoginViewUpdater's busy label and disables the login button
                    // while loginWithSms runs. It is reset before the result is handled.
                    loggingIn.value = true
                    val result = authManager.loginWithSms(number, sms)
                    loggingIn.value = false
                    result.onSuccess { onLoggedIn() }.onFailure { showError(form, it.message ?: "登录失败") }
                }
            }
        }
        return root
    }

    /**
     * Besides errors, this also shows the success text from a sent code. It writes both the
     * Compose errorState and the visible message line.
     */
    private fun showError(form: Form, text: String) {
        errorState.value = text
        form.message.text = text
    }
}
