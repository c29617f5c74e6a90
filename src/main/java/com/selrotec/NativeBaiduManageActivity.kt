/*
 * Shows the linked Baidu netdisk account as a list of text rows under a top bar. onCreate builds
 * the layout through setManageContent and collects the login state. Each emitted state rebuilds
 * the rows with populateList, and a logged-in state also starts refreshSvip, which fills svipText
 * and rebuilds again. cleanUp runs the netdisk service's sandbox cleanup and reports the result in
 * a toast.
 */
package com.selrotec

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras
import com.selrotec.data.remote.auth.BaiduAuthService
import kotlinx.coroutines.launch
import unnamed.ActivityBackCallback
import unnamed.ClickHandler2
import unnamed.EventRouter
import unnamed.FilmRollViewModel
import unnamed.HiltComponentActivity
import unnamed.ManageActivityAction
import unnamed.NativeTopBar
import unnamed.ThemeColors

/**
 * The linked Baidu netdisk account: its state and SVIP level, clearing the thumbnail sandbox,
 * support contact, and login or logout.
 */
class NativeBaiduManageActivity : HiltComponentActivity(3) {

    companion object {
        const val initialFlag = 0
        const val classInit = 0
    }

    lateinit var baiduAuthService: BaiduAuthService

    /**
     * Uses this activity's own store, factory and creation extras, so every lookup in this
     * activity gets the same FilmRollViewModel instance.
     */
    @Suppress("UNCHECKED_CAST")
    val filmRollViewModel: FilmRollViewModel by ViewModelLazy(
        FilmRollViewModel::class,
        { viewModelStore },
        { defaultViewModelProviderFactory },
        { defaultViewModelCreationExtras },
    )

    var composeView: View? = null
    lateinit var topBar: NativeTopBar
    lateinit var listContainer: LinearLayout
    /**
     * Placeholder shown in the membership row until refreshSvip replaces it.
     */
    var svipText: String = "\u68c0\u67e5\u4e2d\u2026"

    /**
     * Rounds dp to whole pixels; 16dp at density 3.0 gives 48.
     */
    fun dp(value: Int): Int = Math.round(value * resources.displayMetrics.density)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        topBar = NativeTopBar(this)
        listContainer = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(16), dp(8), dp(16), dp(16))
        }
        // setManageContent builds the layout, and its back arrow runs ManageActivityAction with
        // selector 3.
        val root = setManageContent(topBar, "\u767e\u5ea6\u7f51\u76d8", listContainer) { ManageActivityAction(this, 3).invoke() }
        composeView = root
        ViewCompat.setOnApplyWindowInsetsListener(root, EventRouter(this, root, 16))
        onBackPressedDispatcher.addCallback(this, ActivityBackCallback(this, true, 3))
        // Collection on lifecycleScope ends when the activity is destroyed. Every emission
        // rebuilds the rows, and only a logged-in state queries the SVIP level.
        lifecycleScope.launch {
            baiduAuthService.isAuthenticated.collect { authed ->
                populateList()
                if (authed) refreshSvip()
            }
        }
    }

    private fun refreshSvip() {
        lifecycleScope.launch {
            svipText = try {
                // Any exception from isSvipAccount puts the unavailable text in place of the
                // placeholder.
                if (filmRollViewModel.baiduNetdiskService.isSvipAccount()) "SVIP" else "\u666e\u901a\u8d26\u53f7"
            } catch (e: Exception) {
                "\u65e0\u6cd5\u83b7\u53d6"
            }
            // Rows hold plain text, so the list must be rebuilt to show the new svipText.
            populateList()
        }
    }

    private fun row(title: String, value: String?, onClick: View.OnClickListener?): TextView {
        val theme = ThemeColors.colors(this)
        return TextView(this).apply {
            // With a value, the title and value are joined by an ideographic space (U+3000) in one
            // label; with null, only the title shows.
            text = if (value == null) title else "$title\u3000$value"
            textSize = 15f
            setTextColor(theme.textPrimary)
            setPadding(dp(4), dp(14), dp(4), dp(14))
            // A null listener leaves the row with no click action.
            setOnClickListener(onClick)
        }
    }

    /** Rebuilds the rows from the login state. */
    fun populateList() {
        // Clears the old rows first, so repeated calls replace the list instead of appending to
        // it.
        listContainer.removeAllViews()
        // Logged out gives two rows and logged in gives four. The support row and its hidden note
        // follow in both cases, for four or six children in total.
        if (!baiduAuthService.isAuthenticated.value) {
            listContainer.addView(row("\u672a\u767b\u5f55", null, null))
            listContainer.addView(row("\u767b\u5f55\u767e\u5ea6\u7f51\u76d8", null) { ManageActivityAction(this, 1).invoke() })
        } else {
            listContainer.addView(row("\u767e\u5ea6\u7f51\u76d8", "\u5df2\u767b\u5f55", null))
            listContainer.addView(row("\u4f1a\u5458", svipText, null))
            listContainer.addView(row("\u6e05\u7406\u7f51\u76d8\u7f29\u7565\u56fe\u7f13\u5b58", null) { cleanUp() })
            listContainer.addView(row("\u9000\u51fa\u767b\u5f55", null) { ManageActivityAction(this, 0).invoke() })
        }
        // Starts hidden and is handed to ClickHandler2 together with the support row.
        val copied = TextView(this).apply {
            text = "\u5df2\u590d\u5236\u90ae\u7bb1"
            visibility = View.GONE
        }
        listContainer.addView(row("\u8054\u7cfb\u5ba2\u670d", null, ClickHandler2(this, copied, 2)))
        listContainer.addView(copied)
    }

    /** Deletes duplicate thumbnails that earlier requests left in the netdisk sandbox. */
    private fun cleanUp() {
        lifecycleScope.launch {
            val message = try {
                // Passes force = true to the service. The task records are cleared only after the
                // deletion returns, because an exception jumps straight to the catch.
                val deleted = filmRollViewModel.baiduNetdiskService.cleanupApaasSandboxDuplicates(force = true)
                filmRollViewModel.baiduNetdiskService.clearApaasTaskRecords()
                "\u5df2\u6e05\u7406 $deleted \u4e2a\u6587\u4ef6"
            } catch (e: Exception) {
                // An exception without a message falls back to the generic failure text.
                e.message ?: "\u6e05\u7406\u5931\u8d25"
            }
            Toast.makeText(this@NativeBaiduManageActivity, message, Toast.LENGTH_SHORT).show()
        }
    }
}

/**
 * Sets the manage screens' layout as the content and returns its root: [topBar] with a back arrow
 * that runs [onBack] and [title], over [list] in a scroll view filling the height.
 */
internal fun HiltComponentActivity.setManageContent(topBar: NativeTopBar, title: String, list: LinearLayout, onBack: () -> Unit): LinearLayout {
    val theme = ThemeColors.colors(this)
    // Uses the same rounding as the activity's dp, defined locally because this extension on
    // HiltComponentActivity cannot reach that member.
    val dp = { value: Int -> Math.round(value * resources.displayMetrics.density) }
    val root = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(theme.surface)
    }
    topBar.setPadding(dp(8), 0, dp(8), 0)
    topBar.addView(TextView(this).apply {
        text = "\u2039"
        textSize = 26f
        gravity = Gravity.CENTER
        setTextColor(theme.textPrimary)
        // Gives the back arrow a 44dp minimum touch size.
        minWidth = dp(44)
        minHeight = dp(44)
        setOnClickListener { onBack() }
    })
    topBar.addView(TextView(this).apply {
        text = title
        textSize = 17f
        setTextColor(theme.textPrimary)
    })
    root.addView(topBar)
    val scroll = ScrollView(this)
    scroll.addView(list)
    // Zero height with weight 1 makes the scroll view fill the height below the top bar.
    root.addView(scroll, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
    // The root is returned so the caller can attach its insets listener to it.
    setContentView(root)
    return root
}
