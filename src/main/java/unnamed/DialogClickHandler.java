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
                kotlinx.coroutines.CancellableContinuation<Boolean> continuation = (kotlinx.coroutines.CancellableContinuation<Boolean>) (Object) this.target;
                // The check keeps a continuation that has already finished from being resumed a
                // second time.
                if(continuation.isActive()) {
                    continuation.resumeWith(Boolean.FALSE);
                }
                return;
            }
            case 1: {
                // Resume the waiting continuation with a positive answer if it is still pending
                int initialZero = NativeBaiduBrowserActivity.INITIAL_ZERO;
                kotlinx.coroutines.CancellableContinuation<Boolean> continuation = (kotlinx.coroutines.CancellableContinuation<Boolean>) (Object) this.target;
                if(continuation.isActive()) {
                    continuation.resumeWith(Boolean.TRUE);
                }
                return;
            }
            default: {
                // The Alipay web page's SSL-error dialog belongs to the Alipay SDK.
                throw new UnsupportedOperationException("library-internal: Alipay H5 SSL error dialog");
            }
        }
    }
}
