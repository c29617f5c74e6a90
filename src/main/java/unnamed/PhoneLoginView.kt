/*
 * Builds the phone login form in code: a header above a scrolling column with the phone field, the
 * code field, an agreement row and buttons. Each control's click goes to PhoneAuthClickListener
 * with its own kind: 0 back, 1 close, 2 send, 3 long press on send, 4 checkbox, 5 agreement text,
 * 6 login. refreshUi derives what is visible and enabled from codeStep, agreed and agreementError,
 * so each state change ends by calling it.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.core.view.ViewCompat
import android.widget.TextView

/**
 * The phone-number login form. The phone step takes the number and the agreement and sends a code;
 * [showCodeStep] then shows the six-digit code field and the login button. The buttons run
 * [PhoneAuthClickListener]; the owner sets the callbacks.
 */
class PhoneLoginView(context: Context) : FrameLayout(context) {
    /**
     * Every callback starts as a no-op, so the form can be clicked before its owner replaces them.
     */
    @JvmField var onDismissCallback: () -> Unit = {}
    @JvmField var onSendCodeCallback: (String) -> Unit = {}
    @JvmField var onDebugBypassCallback: (String) -> Unit = {}
    @JvmField var onLoginCallback: (String, String) -> Unit = { _, _ -> }
    @JvmField var onOpenUrlCallback: (String) -> Unit = {}
    /**
     * refreshUi writes agreed back into agreementBox, so change agreed and then call refreshUi,
     * not the box alone.
     */
    @JvmField var agreed: Boolean = false
    /**
     * Turns the agreement text red while agreed is false; both toggles clear it.
     */
    @JvmField var agreementError: Boolean = false
    /**
     * false shows the phone step and true the code step. showCodeStep and backToPhoneStep set it
     * and redraw.
     */
    var codeStep: Boolean = false

    @JvmField val phoneField = EditText(context).apply { hint = "手机号"; inputType = InputType.TYPE_CLASS_PHONE }
    @JvmField val codeField = EditText(context).apply {
        hint = "验证码"
        inputType = InputType.TYPE_CLASS_NUMBER
        // IME_ACTION_DONE makes the keyboard's action key report Done, which EditorActionHandler2
        // kind 4 receives.
        imeOptions = EditorInfo.IME_ACTION_DONE
    }
    val agreementBox = CheckBox(context)
    val agreementText = TextView(context).apply { text = "我已阅读并同意用户协议与隐私政策" }
    val sendButton = Button(context).apply { text = "获取验证码" }
    val loginButton = Button(context).apply { text = "登录" }
    val backButton = TextView(context).apply { text = "返回" }

    /** The close button and title above the form; the form scrolls in [scrollView]. */
    val headerBar = LinearLayout(context)
    val scrollView = ScrollView(context)
    val contentColumn = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    init {
        // The close label goes through listener kind 1.
        headerBar.addView(TextView(context).apply { text = "关闭"; setOnClickListener(PhoneAuthClickListener(this@PhoneLoginView, 1)) })
        headerBar.addView(TextView(context).apply { text = "手机号登录"; textSize = 24f; setPadding(dp(16), 0, 0, 0) })
        addView(headerBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        contentColumn.addView(phoneField)
        contentColumn.addView(codeField)
        contentColumn.addView(LinearLayout(context).apply {
            addView(agreementBox)
            addView(agreementText)
        })
        contentColumn.addView(sendButton)
        contentColumn.addView(loginButton)
        contentColumn.addView(backButton)
        scrollView.addView(contentColumn)
        // The 64 dp top margin keeps the scroll area below the header, which sits beside it in
        // this FrameLayout and is not part of the column.
        addView(scrollView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply { topMargin = dp(64) })
        headerBar.setPadding(dp(20), dp(26), dp(20), 0)
        contentColumn.setPadding(dp(24), dp(24), dp(24), dp(40))
        backButton.setOnClickListener(PhoneAuthClickListener(this, 0))
        sendButton.setOnClickListener(PhoneAuthClickListener(this, 2))
        // The long press runs kind 3 through the same listener and returns true, so it is consumed
        // and no ordinary click follows.
        sendButton.setOnLongClickListener { PhoneAuthClickListener(this, 3).onClick(it); true }
        agreementBox.setOnClickListener(PhoneAuthClickListener(this, 4))
        // The checkbox and its text both toggle the agreement, through kinds 4 and 5.
        agreementText.setOnClickListener(PhoneAuthClickListener(this, 5))
        loginButton.setOnClickListener(PhoneAuthClickListener(this, 6))
        codeField.setOnEditorActionListener(EditorActionHandler2(this, 4))
        // System bars and the keyboard pad the header and the form (DelegatingCallback kind 13).
        ViewCompat.setOnApplyWindowInsetsListener(this, DelegatingCallback(13, this))
        // Applies the phone step before the view is first shown.
        refreshUi()
    }

    /**
     * Scales by density and truncates; 8 at density 2.75 gives 22.
     */
    fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    /**
     * Trimmed, so spaces around the number are not passed on.
     */
    fun getPhoneText(): String = phoneField.text.toString().trim()

    fun getCodeText(): String = codeField.text.toString().trim()

    /** After the code was sent: the code field shows and takes the focus with the keyboard. */
    fun showCodeStep() {
        codeStep = true
        refreshUi()
        // The posted runnable runs after this call returns, once refreshUi has made the code field
        // visible.
        post(DispatchRunnable2(29, this))
    }

    fun backToPhoneStep() {
        codeStep = false
        // Clears the code, so an earlier code is not left in the field when the number changes.
        codeField.setText("")
        refreshUi()
    }

    /** Shows the fields of the current step; an unaccepted agreement is marked red after a try. */
    fun refreshUi() {
        // The number is locked during the code step, so it stays the number the code was requested
        // for.
        phoneField.isEnabled = !codeStep
        codeField.visibility = if (codeStep) View.VISIBLE else View.GONE
        loginButton.visibility = if (codeStep) View.VISIBLE else View.GONE
        backButton.visibility = if (codeStep) View.VISIBLE else View.GONE
        // The send button and the code-step controls are never visible together.
        sendButton.visibility = if (codeStep) View.GONE else View.VISIBLE
        agreementBox.isChecked = agreed
        agreementText.setTextColor(if (agreementError && !agreed) Color.RED else Color.GRAY)
    }

    companion object {
        @JvmStatic
        fun toggleAgreementFromBox(view: PhoneLoginView) {
            // The checkbox has already flipped its own state when the click arrives, so agreed
            // copies it.
            view.agreed = view.agreementBox.isChecked
            view.agreementError = false
            view.refreshUi()
        }

        @JvmStatic
        fun toggleAgreementFromText(view: PhoneLoginView) {
            // The text has no checked state of its own, so agreed is inverted here and refreshUi
            // then updates the box.
            view.agreed = !view.agreed
            view.agreementError = false
            view.refreshUi()
        }
    }
}
