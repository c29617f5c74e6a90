/*
 * Shows either the saved WebDAV account or the way to configure one, in a vertical list under a
 * top bar. The account is reloaded from WebDAVAccountStore on every onResume. refreshAccountViews
 * then rebuilds the list from scratch. addSettingRow builds one themed row, using dp to turn
 * density-independent sizes into pixels.
 */
package com.selrotec

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.selrotec.data.model.WebDAVAccountItem
import com.selrotec.data.webdav.WebDAVAccountStore
import unnamed.ActivityBackCallback
import unnamed.EventRouter
import unnamed.HiltComponentActivity
import unnamed.LambdaDispatcher3
import unnamed.LambdaDispatcher4
import unnamed.NativeTopBar
import unnamed.ThemeColors

/** The saved WebDAV account: its server and user, reconfiguring and disconnecting. */
class NativeWebDAVManageActivity : HiltComponentActivity(21) {

    companion object {
        const val classInit = 0

        /**
         * Adds one row to [container]: [title], an optional [value] on the right, an optional
         * [icon] in front and an [onClick] action. [defaults] is not read.
         */
        @JvmStatic
        fun addSettingRow(
            activity: NativeWebDAVManageActivity,
            container: LinearLayout,
            title: String,
            value: String?,
            titleColor: Int?,
            icon: Drawable?,
            iconDescription: String?,
            onClick: Function0<*>?,
            defaults: Int,
        ) {
            val theme = ThemeColors.colors(activity)
            // A horizontal row at least 52dp high; at density 2.75, dp(52) rounds 143.0 to 143 px.
            val row = LinearLayout(activity).apply {
                gravity = Gravity.CENTER_VERTICAL
                minimumHeight = activity.dp(52)
                setPadding(activity.dp(16), activity.dp(8), activity.dp(16), activity.dp(8))
                // A row without onClick gets no click listener and is not clickable.
                if (onClick != null) setOnClickListener { onClick.invoke() }
            }
            if (icon != null) {
                row.addView(ImageView(activity).apply {
                    setImageDrawable(icon)
                    contentDescription = iconDescription
                }, LinearLayout.LayoutParams(activity.dp(24), activity.dp(24)).apply { rightMargin = activity.dp(12) })
            }
            // The title has width 0 and weight 1, so it fills the space left over and pushes the
            // optional value to the right edge.
            row.addView(TextView(activity).apply {
                text = title
                textSize = 15f
                setTextColor(titleColor ?: theme.textPrimary)
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            if (value != null) {
                row.addView(TextView(activity).apply {
                    text = value
                    textSize = 14f
                    setTextColor(theme.textSecondary)
                })
            }
            container.addView(row)
        }
    }

    lateinit var webDAVAccountStore: WebDAVAccountStore
    var currentAccount: WebDAVAccountItem? = null
    var composeView: View? = null
    lateinit var topBar: NativeTopBar
    lateinit var listContainer: LinearLayout

    /**
     * Multiplies by the screen density and rounds to the nearest pixel: at density 3, dp(16) is
     * 48; at 1.5, dp(5) is 7.5, which rounds to 8.
     */
    fun dp(value: Int): Int = Math.round(value * resources.displayMetrics.density)

    /** The drawable [resId] tinted with [color], sized [sizeDp] square. */
    fun tintedIcon(resId: Int, color: Int, sizeDp: Int): Drawable? =
        ContextCompat.getDrawable(this, resId)?.mutate()?.apply {
            // mutate gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            setTint(color)
            setBounds(0, 0, dp(sizeDp), dp(sizeDp))
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        topBar = NativeTopBar(this)
        listContainer = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // The top bar's back action goes through the dispatcher, the same path as system back, so
        // the callback registered below handles both.
        val root = setManageContent(topBar, "WebDAV", listContainer) { onBackPressedDispatcher.onBackPressed() }
        composeView = root
        ViewCompat.setOnApplyWindowInsetsListener(root, EventRouter(this, root, 26))
        onBackPressedDispatcher.addCallback(this, ActivityBackCallback(this, true, 20))
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on every resume, so returning from another screen shows the account as it is
        // stored now, or none.
        currentAccount = webDAVAccountStore.loadAccount()
        refreshAccountViews()
    }

    /** Rebuilds the rows: the account and its actions, or the way to configure one. */
    fun refreshAccountViews() {
        // Cleared first, so rebuilding on each resume does not stack duplicate rows.
        listContainer.removeAllViews()
        val account = currentAccount
        // Without an account, one dispatcher fills the list. With an account, two dispatchers add
        // their rows in turn: the first gets the account, the second the theme colors.
        if (account == null) {
            LambdaDispatcher4(15, this).invoke(listContainer)
        } else {
            LambdaDispatcher3(this, account, 22).invoke(listContainer)
            LambdaDispatcher3(this, ThemeColors.colors(this), 23).invoke(listContainer)
        }
    }
}
