/*
 * Gives subclasses shared helpers: density-based size conversion, text views styled through a
 * lazily built typeface helper, selectable chips built from those texts, short toasts, keyboard
 * hiding and a jump to the main activity's login route.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import com.selrotec.MainActivity

/**
 * The view-based order and lab screens: pixel sizes, styled texts, option chips, toasts, the
 * keyboard and the login route they share.
 */
abstract class BaseNativeActivity(variant: Byte) : HiltNativeActivity(variant) {

    val textStyler by lazy { TextTypefaceHelper(this) }

    /**
     * Rounds to the nearest pixel; for example, 12 dp at density 2.75 is 33 px.
     */
    fun dp(value: Int): Int = Math.round(value * resources.displayMetrics.density)

    fun dpToPx(value: Int): Int = dp(value)

    /**
     * This float form is not rounded, for values such as the chip's 16 dp corner radius.
     */
    fun dpToPx(value: Float): Float = value * resources.displayMetrics.density

    fun dpF(value: Float): Float = dpToPx(value)

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // With no focused view there is no window token, so nothing is hidden.
        currentFocus?.let { imm?.hideSoftInputFromWindow(it.windowToken, 0) }
    }

    /**
     * The flags bring an existing main activity to the front instead of starting another one; the
     * extra names the "login" route.
     */
    fun openLogin() {
        startActivity(
            Intent(this, MainActivity::class.java)
                .setAction("com.selrotec.action.OPEN_INTERNAL_ROUTE")
                .putExtra("com.selrotec.extra.INTERNAL_ROUTE", "login")
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        )
    }

    fun createText(sizeSp: Float, color: Int, weight: FontWeight2, text: String): TextView =
        TextView(this).apply {
            textStyler.setStyledText(this, text, weight)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
            setTextColor(color)
        }

    /**
     * Uses the current theme's colours.
     */
    fun optionChip(label: String, selected: Boolean, onClick: () -> Any?): View = optionChip(label, selected, null, onClick)

    /** A rounded chip; the selected one is filled with the accent colour. */
    fun optionChip(label: String, selected: Boolean, theme: ThemeColors?, onClick: () -> Any?): View {
        // Without a passed theme, the colours are looked up from this activity.
        val colors = theme ?: ThemeColors.colors(this)
        return createText(13f, if (selected) colors.onAccent else colors.textPrimary, FontWeight2.Regular, label).apply {
            setPadding(dp(12), dp(6), dp(12), dp(6))
            background = GradientDrawable().apply {
                cornerRadius = dpF(16f)
                setColor(if (selected) colors.accent else colors.surface)
                // Only unselected chips get a 1 dp stroke in the border colour.
                if (!selected) setStroke(dp(1), colors.border)
            }
            setOnClickListener { onClick() }
        }
    }
}
