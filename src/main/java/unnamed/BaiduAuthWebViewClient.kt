/*
 * Every WebView hook passes its URL through handleOAuthCallback, which hands a matching callback
 * URL to the callback at most once per dedupe window. When that method returns true, the hook
 * stops the page load, and the URL-override hooks also return true so the WebView does not
 * navigate there. The recentUrls set is shared by all hooks, so a URL seen first in
 * shouldOverrideUrlLoading and then again in onPageStarted fires the callback only once.
 */
package unnamed

import android.graphics.Bitmap
import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.selrotec.data.remote.auth.BaiduAuthService

/**
 * WebViewClient for Baidu OAuth WebViews.
 *
 * Catches the OAuth callback URL on navigation, on page start and on load errors
 * (including selrotec:// URLs), skipping URLs that were handled recently.
 */
internal class BaiduAuthWebViewClient(
    private val authService: BaiduAuthService,
    private val callback: LocationPickCallback,
) : WebViewClient() {
    /**
     * Guarded by synchronized in handleOAuthCallback because hooks may run on different threads;
     * once it holds 8 URLs it is emptied completely, so an older URL can fire again after the
     * reset.
     */
    private val recentUrls = LinkedHashSet<String>()

    @Deprecated("Deprecated in framework API")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (handleOAuthCallback(url, "shouldOverrideUrlLoading(legacy)")) {
            view?.stopLoading()
            return true
        }
        return false
    }

    private fun handleOAuthCallback(url: String?, source: String): Boolean {
        // Null, blank and non-callback URLs return false, which leaves the WebView to load them
        // normally.
        val callbackUrl = url ?: return false
        if (callbackUrl.isBlank() || !authService.isOAuthCallbackUrl(callbackUrl)) return false

        synchronized(recentUrls) {
            if (recentUrls.contains(callbackUrl)) {
                // A repeated URL still returns true so the caller stops loading, but the callback
                // is not invoked a second time.
                return true
            }
            // Keep only a short dedupe window of recent callback URLs.
            if (recentUrls.size >= 8) {
                recentUrls.clear()
            }
            recentUrls.add(callbackUrl)
        }

        Log.d("BaiduAuth", "OAuth callback ($source)")
        callback.invoke(callbackUrl)
        return true
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        if (handleOAuthCallback(url, "onPageStarted")) {
            view?.stopLoading()
        }
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?,
    ) {
        val failedUrl = request?.url?.toString()
        // Only main-frame failures are logged, but the callback check below runs for subresource
        // failures too.
        if (request?.isForMainFrame == true) {
            Log.w(
                "BaiduAuth",
                "onReceivedError main frame url=$failedUrl code=${error?.errorCode} desc=${error?.description}",
            )
        }
        if (handleOAuthCallback(failedUrl, "onReceivedError")) {
            view?.stopLoading()
            return
        }
        // Fall back to handling selrotec:// URLs that failed to load.
        request ?: return
        val uri = request.url ?: return
        // stopLoading is called for any selrotec URL here, whatever handleOAuthCallback returns
        // for it.
        if (uri.scheme == "selrotec") {
            handleOAuthCallback(uri.toString(), "onReceivedError(selrotec)")
            view?.stopLoading()
        }
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?,
    ): Boolean {
        val url = request?.url?.toString()
        if (handleOAuthCallback(url, "shouldOverrideUrlLoading")) {
            view?.stopLoading()
            return true
        }
        return false
    }
}
