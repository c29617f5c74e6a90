/*
 * Static helpers that each forward one call, unchanged, to an Android platform API: an upload data
 * sink, a cursor-anchor builder and the input method manager.
 */
package unnamed;

import android.net.http.UploadDataSink;
import android.view.View;
import android.view.inputmethod.CursorAnchorInfo;
import android.view.inputmethod.InputMethodManager;

public abstract class ApiCompat {
    public static void acknowledgeUpload(UploadDataSink uploadDataSink) {
        // false tells the sink this read was not the final chunk of the upload body.
        uploadDataSink.onReadSucceeded(false);
    }

    public static void addLineBounds(CursorAnchorInfo.Builder builder, float f, float f2, float f3, float f4) {
        // The four floats pass through in the order left, top, right, bottom.
        builder.addVisibleLineBounds(f, f2, f3, f4);
    }

    public static void acceptStylusDelegation(InputMethodManager inputMethodManager, View view) {
        inputMethodManager.acceptStylusHandwritingDelegation(view);
    }
}
