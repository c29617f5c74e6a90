/*
 * Adds the given string as the User-Agent header on a platform UrlRequest builder.
 */
package unnamed;

import android.net.http.UrlRequest;

public abstract class UserAgentHelper {
    public static void setUserAgent(UrlRequest.Builder builder, String userAgent) {
        builder.addHeader("User-Agent", userAgent);
    }
}
