/*
 * Blurs a bitmap in place with RenderScript's intrinsic blur, which is created once per instance
 * for four 8-bit channels per pixel. The output allocation and its size are kept between calls, so
 * bitmaps of the same size reuse it. Any exception is logged, and the method returns without
 * rethrowing it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;

public final class RenderScriptBlurper {
    public Allocation outputAllocation;
    public final Paint paint = new Paint(2);
    /**
     * -1 never matches a real bitmap size, so the first blur always allocates the output.
     */
    public int cachedWidth = -1;
    public int cachedHeight = -1;
    public final RenderScript renderScript;
    public final ScriptIntrinsicBlur blurScript;

    public RenderScriptBlurper(Context context) {
        renderScript = RenderScript.create(context);
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
    }

    public final void blur(Bitmap bitmap, float radius) {
        RenderScript renderScript = this.renderScript;
        ScriptIntrinsicBlur blurScript = this.blurScript;
        try {
            Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
            // The output allocation is reused until the bitmap size changes.
            if (bitmap.getHeight() != this.cachedHeight || bitmap.getWidth() != this.cachedWidth) {
                Allocation previous = this.outputAllocation;
                if (previous != null) {
                    previous.destroy();
                }
                this.outputAllocation = Allocation.createTyped(renderScript, input.getType());
                this.cachedWidth = bitmap.getWidth();
                this.cachedHeight = bitmap.getHeight();
            }
            // ScriptIntrinsicBlur accepts radii up to 25.
            blurScript.setRadius(Math.min(radius, 25.0F));
            blurScript.setInput(input);
            blurScript.forEach(this.outputAllocation);
            // The blurred result is written back into the caller's bitmap, replacing its pixels.
            this.outputAllocation.copyTo(bitmap);
            // The input allocation made for this call is destroyed, while the output allocation
            // stays cached for the next call.
            input.destroy();
            return;
        } catch (Exception e) {
            Log.e("BlurView", "RenderScript blur failed. Rendering unblurred snapshot", e);
            return;
        }
    }
}
