/*
 * Handles Handler messages whose what is 0 or 1 by requiring a non-null obj and then calling
 * ErrorLog.report(). Any other what is left alone, and every path returns false, so the Handler's
 * own handleMessage still runs afterwards.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

public final class BackgroundMessageHandler implements Handler.Callback {
    @Override
    public final boolean handleMessage(Message message) {
        int what = message.what;
        if (what == 0) {
            message.obj.getClass();
            ErrorLog.report();
            return false;
        }
        if (what != 1) {
            return false;
        }
        message.obj.getClass();
        ErrorLog.report();
        return false;
    }
}
