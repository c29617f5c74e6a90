/*
 * Wraps single platform calls in static methods. These read MediaFormat entries with a fallback
 * for a missing key, remove one entry, set a RenderNode's bounds, transforms, elevation and shadow
 * colors, and create a predefined vibration. Each method forwards its arguments unchanged and adds
 * no checks of its own.
 */
package unnamed;

import android.graphics.RenderNode;
import android.media.MediaFormat;
import android.os.VibrationEffect;

public abstract class DeviceApiHelpers {
    /**
     * Like the other named readers below, this returns -1 when the key is absent, so callers must
     * treat -1 as "not set" before using the value.
     */
    public static int getChannelCount(MediaFormat mediaFormat) {
        return mediaFormat.getInteger("channel-count", -1);
    }

    public static int getHeight(MediaFormat mediaFormat) {
        return mediaFormat.getInteger("height", -1);
    }

    public static int getMaxInputSize(MediaFormat mediaFormat) {
        return mediaFormat.getInteger("max-input-size", -1);
    }

    public static int getWidth(MediaFormat mediaFormat) {
        return mediaFormat.getInteger("width", -1);
    }

    public static int getBitrate(MediaFormat mediaFormat) {
        return mediaFormat.getInteger("bitrate", -1);
    }

    /**
     * The frame rate is read as a float, and -1.0f marks a missing key.
     */
    public static float getFrameRate(MediaFormat mediaFormat) {
        return mediaFormat.getFloat("frame-rate", -1.0f);
    }

    public static int getCaptionServiceNumber(MediaFormat mediaFormat) {
        return mediaFormat.getInteger("caption-service-number", -1);
    }

    /**
     * Unlike the named readers, a missing key gives 0 here, so a missing key can't be told apart
     * from a stored 0.
     */
    public static int getIntegerOrZero(MediaFormat mediaFormat, String key) {
        return mediaFormat.getInteger(key, 0);
    }

    /**
     * Changes the caller's format in place, and the codecs-string entry is gone for every later
     * reader.
     */
    public static void removeCodecsString(MediaFormat mediaFormat) {
        mediaFormat.removeKey("codecs-string");
    }

    public static void setRotationY(RenderNode renderNode, float f) {
        renderNode.setRotationY(f);
    }

    public static void setRotationZ(RenderNode renderNode, float f) {
        renderNode.setRotationZ(f);
    }

    public static void setElevation(RenderNode renderNode, float f) {
        renderNode.setElevation(f);
    }

    public static void setTranslationX(RenderNode renderNode, float f) {
        renderNode.setTranslationX(f);
    }

    public static void setTranslationY(RenderNode renderNode, float f) {
        renderNode.setTranslationY(f);
    }

    public static void setAmbientShadowColor(RenderNode renderNode, int i) {
        renderNode.setAmbientShadowColor(i);
    }

    public static void setSpotShadowColor(RenderNode renderNode, int i) {
        renderNode.setSpotShadowColor(i);
    }

    /**
     * Sets all four bounds in one call, in pixels. For example, 10, 20, 110, 70 gives a node 100
     * wide and 50 high.
     */
    public static void setPosition(RenderNode renderNode, int left, int top, int right, int bottom) {
        renderNode.setPosition(left, top, right, bottom);
    }

    public static VibrationEffect createPredefinedVibration() {
        // 0 is the platform's EFFECT_CLICK id, so this returns the predefined click effect.
        return VibrationEffect.createPredefined(0);
    }

    public static void noOp() {
    }
}
