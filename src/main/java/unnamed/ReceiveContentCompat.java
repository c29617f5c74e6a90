/*
 * Bridges a view's content-receiving API with the app's ToStringWrapper type. One method reads the
 * MIME types a view accepts. The other unwraps the wrapper to a platform ContentInfo, runs it
 * through the view and wraps whatever remains.
 */
package unnamed;

import android.view.ContentInfo;
import android.view.View;

import java.util.Objects;

public abstract class ReceiveContentCompat {
    public static String[] getReceiveContentMimeTypes(View view) {
        return view.getReceiveContentMimeTypes();
    }

    /**
     * The result depends on what the view returns. Null means the view consumed all content, so
     * null is returned. The same ContentInfo instance means nothing was consumed, so the original
     * wrapper is returned. Any other instance is the unconsumed remainder in a new wrapper.
     */
    public static ToStringWrapper receiveContent(View view, ToStringWrapper toStringWrapper) {
        ContentInfo contentInfo = toStringWrapper.wrapped.toContentInfo();
        Objects.requireNonNull(contentInfo);
        ContentInfo performReceiveContent = view.performReceiveContent(contentInfo);
        if (performReceiveContent == null) {
            return null;
        }
        if (performReceiveContent == contentInfo) {
            return toStringWrapper;
        }
        return new ToStringWrapper(new ServiceComponentBuilderImpl(performReceiveContent));
    }
}
