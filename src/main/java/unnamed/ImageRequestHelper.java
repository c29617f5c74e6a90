/*
 * Decides whether a Coil image request should be forced onto BitmapFactoryDecoder. A path or URI
 * is tested against imported-photo folders or cloud thumbnail naming, and MediaTek devices are
 * detected from Build fields. The two builder methods add the decoder factory only when the
 * location matches and the device is not MediaTek; otherwise they return the builder untouched.
 */
package unnamed;

import android.os.Build;

import coil.decode.BitmapFactoryDecoder;
import coil.request.ImageRequest;

import java.util.Collection;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public abstract class ImageRequestHelper {
    public static final ImageRequest.Builder useBitmapDecoderForLocal(ImageRequest.Builder builder, String path) {
        // Returns the same builder unless the path is an imported photo and the device is not
        // MediaTek, in which case the decoder factory is set on it.
        return (!isImportedPhotoPath(path) || isMediaTekDevice()) ? builder : builder.decoderFactory(new BitmapFactoryDecoder.Factory());
    }

    public static final ImageRequest.Builder useBitmapDecoderForRemote(ImageRequest.Builder builder, String uri) {
        return (!isCloudThumbnailUri(uri) || isMediaTekDevice()) ? builder : builder.decoderFactory(new BitmapFactoryDecoder.Factory());
    }

    public static final boolean isCloudThumbnailUri(String uri) {
        if (!uri.startsWith("file:") && uri.startsWith("/")) {
            uri = "file://".concat(uri);
        }
        // The "baidu_" and "webdav_" test is case-sensitive, while the suffix test below runs on a
        // lowercased copy, so "_THUMB" matches but "BAIDU_" does not.
        if (uri.startsWith("file:") && (uri.contains("baidu_") || uri.contains("webdav_"))) {
            String lowerCase = uri.toLowerCase(Locale.ROOT);
            if (lowerCase.contains("_thumb") || lowerCase.contains("_high") || lowerCase.contains("_original")) {
                return true;
            }
        }
        return false;
    }

    public static final boolean isImportedPhotoPath(String path) {
        // Lowercasing with Locale.ROOT makes the folder match case-insensitive and independent of
        // the device locale.
        String lowerCase = path.toLowerCase(Locale.ROOT);
        return lowerCase.contains("/importedphotos/") || lowerCase.contains("/importedthumbnails/");
    }

    public static final boolean isMediaTekDevice() {
        // Below API 28 the method returns false without inspecting any Build field.
        if (Build.VERSION.SDK_INT < 28) {
            return false;
        }
        // SOC_MANUFACTURER exists only from API 31, so older devices contribute null there; null
        // entries are skipped by the loop below.
        Iterable iterable = (Iterable) CollectionsKt.listOf(new String[]{Build.MANUFACTURER, Build.BRAND, Build.HARDWARE, Build.BOARD, Build.VERSION.SDK_INT >= 31 ? Build.SOC_MANUFACTURER : null});
        if ((iterable instanceof Collection) && ((Collection) iterable).isEmpty()) {
            return false;
        }
        for (Object next : iterable) {
            String str = (String) next;
            // The substring match is case-sensitive, so only lowercase "mediatek" or "mtk" in any
            // of the fields counts.
            if ((str != null && str.contains("mediatek")) || (str != null && str.contains("mtk"))) {
                return true;
            }
        }
        return false;
    }
}
