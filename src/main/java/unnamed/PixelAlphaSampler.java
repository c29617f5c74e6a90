/*
 * Samples the alpha of a packed-pixel array at a scaled and zoomed coordinate and returns it as a
 * Float from 0 to 1.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public final class PixelAlphaSampler implements Function2 {
    public final int scaleXNumerator;
    public final int scaleXDenominator;
    public final int scaleYNumerator;
    public final int scaleYDenominator;
    public final int[] pixels;
    public final int width;
    public final int height;
    public final float zoomX;
    public final float zoomY;

    public PixelAlphaSampler(int scaleXNumerator, int scaleXDenominator, int scaleYNumerator, int scaleYDenominator, int[] pixels, int width, int height, float zoomX, float zoomY) {
        this.scaleXNumerator = scaleXNumerator;
        this.scaleXDenominator = scaleXDenominator;
        this.scaleYNumerator = scaleYNumerator;
        this.scaleYDenominator = scaleYDenominator;
        this.pixels = pixels;
        this.width = width;
        this.height = height;
        this.zoomX = zoomX;
        this.zoomY = zoomY;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object xArg, Object yArg) {
        // Each axis is multiplied by its numerator, divided by its denominator in float and then
        // zoomed: x 10 with 1/2 and zoom 1.5 gives 7.5.
        float sampleX = ((((Float) xArg) * this.scaleXNumerator) / this.scaleXDenominator) * this.zoomX;
        float sampleY = ((((Float) yArg) * this.scaleYNumerator) / this.scaleYDenominator) * this.zoomY;
        int width = this.width;
        // Clamping to [0, width-1] before flooring sends out-of-range coordinates to the edge
        // pixel; 7.5 becomes column 7.
        int column = (int) ((float) Math.floor(Math.min(Math.max(sampleX, 0.0f), width - 1)));
        // Row-major index, row times width plus column, so pixels must hold at least width*height
        // entries.
        int index = (((int) ((float) Math.floor(Math.min(Math.max(sampleY, 0.0f), this.height - 1)))) * width) + column;
        // The top 8 bits hold alpha, and >>> avoids sign extension: 0x80FF0000 gives 128/255 ≈
        // 0.502.
        return Float.valueOf(((this.pixels[index] >>> 24) & 255) / 255.0f);
    }
}
