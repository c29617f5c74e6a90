/*
 * A WebChromeClient that drives the progress bar and toolbar title of a host WebViewHolder, and
 * watches JavaScript prompts for an SDK result signal.
 */
package unnamed;

import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class WebChromeBridge extends WebChromeClient {
    public final WebViewHolder host;

    public WebChromeBridge(WebViewHolder host) {
        this.host = host;
    }

    /**
     * Every prompt is cancelled and true returned, so WebView shows no prompt dialog. A message
     * that begins with "<head>" and contains "sdk_result_code:" also posts a ResultRunnable to the
     * activity's UI thread.
     */
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        WebActivityHolder webActivity = (WebActivityHolder) this.host.activityHolder;
        synchronized (webActivity) {
            if (message.startsWith("<head>") && message.contains("sdk_result_code:")) {
                ResultRunnable resultRunnable = new ResultRunnable((byte) 19, webActivity);
                webActivity.activity.runOnUiThread(resultRunnable);
            }
            result.cancel();
        }
        return true;
    }

    public void onProgressChanged(WebView view, int newProgress) {
        if (this.host.settings.showProgress) {
            View progressBar = this.host.progressBar;
            // Above 90% the bar is hidden but keeps its space (INVISIBLE); with progress disabled
            // it is removed from layout (GONE).
            if (newProgress > 90) {
                progressBar.setVisibility(4);
                return;
            }
            if (progressBar.getVisibility() == 4) {
                this.host.progressBar.setVisibility(0);
            }
            this.host.progressBar.setProgress(newProgress);
            return;
        }
        this.host.progressBar.setVisibility(8);
    }

    public void onReceivedTitle(WebView view, String title) {
        WebViewHolder context2 = this.host;
        WebActivityHolder context = (WebActivityHolder) context2.activityHolder;
        synchronized (context) {
            // Titles starting with "http", or that the current URL ends with, are skipped, since
            // they are addresses rather than page titles.
            if (!title.startsWith("http") && !context2.getUrl().endsWith(title)) {
                context.toolbar.getTitle().setText(title);
            }
        }
    }
}
