/*
 * Runs Baidu's OAuth login in a WebView, with a close button above it and a progress spinner laid
 * over it. onCreate builds the views, passes page events to BaiduAuthWebViewClient, and loads the
 * authorize URL unless the launching intent already carries a code. onNewIntent checks later
 * intents the same way. authLoaded drives the spinner, and onDestroy releases the WebView.
 */
package com.selrotec

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.selrotec.data.remote.auth.BaiduAuthService
import unnamed.BaiduAuthWebViewClient
import unnamed.ClickDispatcher3
import unnamed.HiltComponentActivity
import unnamed.LambdaDispatcher4
import unnamed.LocationPickCallback
import unnamed.ThemeColors

/**
 * The Baidu netdisk login: Baidu's OAuth page in a WebView. The callback URL, or an authorization
 * code handed in by a deep link, finishes the login.
 */
class NativeBaiduAuthActivity : HiltComponentActivity(1) {

    lateinit var baiduAuthService: BaiduAuthService

    /** True while a callback is being handled; the progress bar shows meanwhile. */
    var authLoaded: Boolean = false
        set(value) {
            field = value
            // The ?. skips the update when the spinner has not been built yet.
            progress?.visibility = if (value) View.VISIBLE else View.GONE
        }

    /** Set once an authorization code was handed on, so it is used only once. */
    var authRequested: Boolean = false

    var webView: WebView? = null
    private var progress: ProgressBar? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val theme = ThemeColors.colors(this)
        val density = resources.displayMetrics.density
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(theme.surface)
            fitsSystemWindows = true
        }
        val bar = LinearLayout(this).apply { gravity = Gravity.CENTER_VERTICAL }
        bar.addView(TextView(this).apply {
            text = "\u00d7"
            textSize = 22f
            gravity = Gravity.CENTER
            setTextColor(theme.textPrimary)
            // This is a 48dp minimum touch target, which at density 2.0 is 96 px on each side.
            minWidth = (48 * density).toInt()
            minHeight = (48 * density).toInt()
            setOnClickListener(ClickDispatcher3(3, this@NativeBaiduAuthActivity))
        })
        bar.addView(TextView(this).apply {
            text = "\u767b\u5f55\u767e\u5ea6\u7f51\u76d8"
            textSize = 17f
            setTextColor(theme.textPrimary)
        }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        root.addView(bar)
        val content = FrameLayout(this)
        val web = WebView(this).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = BaiduAuthWebViewClient(baiduAuthService, LocationPickCallback(this@NativeBaiduAuthActivity, null, 0))
        }
        content.addView(web, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        progress = ProgressBar(this).apply { visibility = View.GONE }
        // It is added after the WebView, so the FrameLayout draws the spinner above the page,
        // centred.
        content.addView(progress, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // Zero height with weight 1 makes the web area fill everything below the bar.
        root.addView(content, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)
        webView = web
        // When the launch intent already carries a code, that code is handled and the authorize
        // page is never loaded.
        if (!handleCodeIntent(intent)) web.loadUrl(baiduAuthService.authorizeUrl())
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The Boolean result is dropped here, so an intent without a code leaves the current page
        // as it is.
        handleCodeIntent(intent)
    }

    /** An authorization code in the intent's data goes to the code handler; false when there is none. */
    private fun handleCodeIntent(intent: Intent?): Boolean {
        // getQueryParameter returns null when the data URI has no code parameter, and then this
        // returns false. A URI ending in ?code=abc passes abc to LambdaDispatcher4 with selector 6
        // and returns true.
        val code = intent?.data?.getQueryParameter("code") ?: return false
        LambdaDispatcher4(6, this).invoke(code)
        return true
    }

    override fun onDestroy() {
        // Destroys the WebView before super.onDestroy and drops the field.
        webView?.destroy()
        webView = null
        super.onDestroy()
    }
}
