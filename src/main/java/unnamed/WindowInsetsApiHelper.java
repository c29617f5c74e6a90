/*
 * Thin static wrappers over Android framework calls for rounded display corners, ContentInfo
 * building and reading translated text, so callers reach each of these APIs through a single
 * method.
 */
package unnamed;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.RoundedCorner;
import android.view.WindowInsets;
import android.view.translation.TranslationResponseValue;
import android.view.translation.ViewTranslationCallback;
import android.view.translation.ViewTranslationResponse;

public abstract class WindowInsetsApiHelper {
    public static RoundedCorner getTopLeftCorner(WindowInsets windowInsets) {
        // 0 and 1 are the framework's top-left and top-right corner positions; the result is null
        // when the display has no rounded corner there.
        return windowInsets.getRoundedCorner(0);
    }

    public static RoundedCorner getTopRightCorner(WindowInsets windowInsets) {
        return windowInsets.getRoundedCorner(1);
    }

    public static ContentInfo.Builder newContentInfoBuilder(ClipData clipData, int i) {
        // The int is the content source passed straight to the framework builder.
        return new ContentInfo.Builder(clipData, i);
    }

    public static void setBuilderFlags(ContentInfo.Builder builder, int i) {
        builder.setFlags(i);
    }

    public static void setBuilderLinkUri(ContentInfo.Builder builder, Uri uri) {
        builder.setLinkUri(uri);
    }

    public static void setBuilderExtras(ContentInfo.Builder builder, Bundle bundle) {
        builder.setExtras(bundle);
    }

    public static TranslationResponseValue getTranslatedText(ViewTranslationResponse viewTranslationResponse) {
        // Reads the value stored under the framework's "android:text" key.
        return viewTranslationResponse.getValue("android:text");
    }

    public static ViewTranslationCallback asViewTranslationCallback(Object obj) {
        // Unchecked cast: a non-null object of another type throws ClassCastException here.
        return (ViewTranslationCallback) obj;
    }
}
