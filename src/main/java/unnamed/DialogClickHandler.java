package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

import com.selrotec.NativeBaiduBrowserActivity;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final byte selector;
    public final Runnable target;

    public DialogClickHandler(Runnable runnable, byte selector) {
        this.selector = selector;
        this.target = runnable;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        byte kind = this.selector;
        switch(kind) {
            case 0: {
                // Resume the waiting continuation with a negative answer if it is still pending
                int initialZero = NativeBaiduBrowserActivity.INITIAL_ZERO;
                oq continuation = (oq)this.target;
                // The check keeps a continuation that has already finished from being resumed a
                // second time.
                if(continuation.t() instanceof fk2) {
                    continuation.m(Boolean.FALSE, ResumeHandlers.ON_CANCEL);
                }
                return;
            }
            case 1: {
                // Resume the waiting continuation with a positive answer if it is still pending
                int initialZero = NativeBaiduBrowserActivity.INITIAL_ZERO;
                oq continuation = (oq)this.target;
                if(continuation.t() instanceof fk2) {
                    continuation.m(Boolean.TRUE, ResumeHandlers.ON_CANCEL);
                }
                return;
            }
            default: {
                // Reject the SSL error, record it and close the page
                ((SslErrorHandler)((BackgroundTaskRunnable)this.target).second).cancel();
                DiagnosticsUtils.logEvent(((WebActivityHolder)((BackgroundTaskRunnable)this.target).third).logTarget, "net", "SSLDenied", "2");
                MspHelper.cachedValue = MspHelper.getResultDescription();
                Activity activity = (Activity)((BackgroundTaskRunnable)this.target).first;
                activity.finish();
            }
        }
    }
}
