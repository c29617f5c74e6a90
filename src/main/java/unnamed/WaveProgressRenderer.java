/*
 * Draws a progress stroke along a straight or wave path, with rounded caps at its ends.
 * rebuildPath builds a full-width template into path and registers it with measure. drawProgress
 * turns start and end fractions into pixel positions, cuts the matching stretch from the template,
 * then shifts, scales and draws it and its caps through drawCap. The two handles in endpoints
 * carry the end positions and tangents and are overwritten on every draw. drawInactive calls
 * drawProgress with the wave turned off.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Pair;

public final class WaveProgressRenderer extends BaseStrokeRenderer {
    public float width;
    public float startRadius;
    public float endRadius;
    public float strokeWidth;
    /**
     * Pixel length of one cycle after whole cycles are stretched to fill width; rebuildPath sets
     * it only in the curve case.
     */
    public float period;
    public float gapFraction;
    public float maxScale;
    public Pair endpoints;
    /**
     * The cycle length the template was last built with; drawProgress rebuilds when the current
     * one differs.
     */
    public int segmentCount;
    /**
     * Chooses largePeriod or smallPeriod. drawInactive sets it false, and that value carries into
     * later draws.
     */
    public boolean isLarge;

    @Override
    public final void rebuildPath() {
        Path src = path;
        // After rewind the path restarts at the origin, which is where the first cubic begins.
        src.rewind();
        WaveSpec spec = this.spec;
        if (spec.usesCurve(isLarge)) {
            int cycleLengthPx = isLarge ? spec.largePeriod : spec.smallPeriod;

            // Example: width 300 and cycle length 40 give 7 cycles (300/40 = 7.5, truncated), so
            // period is about 42.86 px.
            int cycleCount = (int)(width / cycleLengthPx);
            period = width / cycleCount;

            // Each cycle is two cubic half-waves between y = 0 and y = 1.
            for(int i = 0; i <= cycleCount; i++) {
                // There are cycleCount + 1 iterations, so the template runs one cycle past width.
                // drawProgress uses that extra cycle when it slides the segment by phase. Cycle i
                // spans x from 2i to 2i + 2 in unit coordinates.
                int edgeStartX = i * 2;
                int bottomX = edgeStartX + 1;
                int edgeEndX = edgeStartX + 2;

                src.cubicTo(((float)edgeStartX) + 0.48F, 0.0F, ((float) bottomX) - 0.48F,
                        1.0F, (float)bottomX, 1.0F);
                src.cubicTo(((float)bottomX) + 0.48F, 1.0F,
                        ((float) edgeEndX) - 0.48F, 0.0F,
                        (float)edgeEndX, 0.0F);
            }

            Matrix dstMat = matrix;
            dstMat.reset();
            // Scaling x by period/2 turns each 2-unit cycle into period pixels. y maps to −2y + 1,
            // so 0 becomes 1 and 1 becomes −1, leaving a ±1 band for drawProgress to scale to the
            // amplitude.
            dstMat.setScale(period / 2.0F, -2.0F);
            dstMat.postTranslate(0.0F, 1.0F);
            src.transform(dstMat);
        } else {
            src.lineTo(width, 0.0F);
        }

        // The path is left open, so its measured length does not include a closing segment.
        measure.setPath(src, false);
    }

    /**
     * startPadPx and endPadPx arrive as pad sizes and are reused below as the pixel x of the two
     * ends. fraction scales the wave height and phase shifts it, in cycles.
     */
    public final void drawProgress(Canvas canvas, Paint paint, float startFraction, float endFraction, int color, int startPadPx, int endPadPx, float fraction, float phase, boolean drawWave) {
        Pair endpoints = this.endpoints;
        startFraction = MspHelper.clampFloat(startFraction, 0.0F, 1.0F);
        endFraction = MspHelper.clampFloat(endFraction, 0.0F, 1.0F);
        startFraction = HazeEffectModifier.lerp(1.0F - gapFraction, 1.0F, startFraction);
        endFraction = HazeEffectModifier.lerp(1.0F - gapFraction, 1.0F, endFraction);
        // The start pad ramps in over the first 0.01 of the track. With startPadPx 10, a fraction
        // of 0.005 gives 5, and 0.01 or more gives 10. The end pad ramps out between 0.99 and 1 in
        // the same way.
        int visibleStartPx = (int)(MspHelper.clampFloat(startFraction, 0.0F, 0.01F) * startPadPx / 0.01F);
        int visibleEndPx = (int)((1.0F - MspHelper.clampFloat(endFraction, 0.99F, 1.0F)) * endPadPx / 0.01F);
        // Example: width 200, startFraction 0.5 and a 10 px pad put the start at 110.
        startPadPx = (int)(startFraction * width + (float)visibleStartPx);
        endPadPx = (int)(endFraction * width - (float)visibleEndPx);
        float startCapRadius = startRadius;
        float endCapRadius = endRadius;
        // When the radii differ, each cap's radius blends by how far its end is from its own edge,
        // reaching the full blend once that end is the larger radius away.
        if (startRadius != endRadius) {
            float maxR = Math.max(startRadius, endRadius);
            startCapRadius = HazeEffectModifier.lerp(startRadius, endRadius, MspHelper.clampFloat((float)startPadPx / width, 0.0F, maxR / width) / (maxR / width));
            endCapRadius = HazeEffectModifier.lerp(startRadius, endRadius, MspHelper.clampFloat((width - (float)endPadPx) / width, 0.0F, maxR / width) / (maxR / width));
        }

        // Moves x from 0 to width into −width/2 to width/2.
        float startOffsetX = -width / 2.0F;
        WaveSpec spec = this.spec;
        // A wave is drawn only if the spec allows one and a nonzero amplitude is asked for;
        // drawInactive always gets a straight stroke.
        boolean useCurve = spec.usesCurve(isLarge) && drawWave && fraction > 0.0F;
        // Crossed ends draw nothing, and the paint is left untouched.
        if (startPadPx > endPadPx) {
            return;
        }

        // The stroke runs between the cap centres, each inset by its radius from its end.
        float waveStartX = (float)startPadPx + startCapRadius;
        float waveEndX = (float)endPadPx - endCapRadius;
        float startDiameter = startCapRadius * 2.0F;
        float endDiameter = endCapRadius * 2.0F;
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        ((RenderHandle)endpoints.first).reset();
        ((RenderHandle)endpoints.second).reset();
        ((RenderHandle)endpoints.first).shiftX(waveStartX + startOffsetX);
        ((RenderHandle)endpoints.second).shiftX(waveEndX + startOffsetX);
        // The two overlap cases draw caps that clip against each other instead of a stroke. The
        // first applies only when the start is at 0.
        if (startPadPx == 0 && waveEndX + endCapRadius < waveStartX + startCapRadius) {
            drawCap(canvas, paint, (RenderHandle)endpoints.first, startDiameter, strokeWidth, startCapRadius, (RenderHandle)endpoints.second, endDiameter, strokeWidth, endCapRadius, true);
            return;
        }
        if (waveStartX - startCapRadius > waveEndX - endCapRadius) {
            drawCap(canvas, paint, (RenderHandle)endpoints.second, endDiameter, strokeWidth, endCapRadius, (RenderHandle)endpoints.first, startDiameter, strokeWidth, startCapRadius, false);
            return;
        }

        paint.setStyle(Paint.Style.STROKE);
        // A round stroke cap covers the ends only for this spec shape, and the separate caps are
        // skipped below in the same case.
        Paint.Cap bigCap = spec.roundCap && spec.fraction == 0.5F && spec.getStart() == spec.getEnd() ? Paint.Cap.ROUND : Paint.Cap.BUTT;
        paint.setStrokeCap(bigCap);
        if (!useCurve) {
            float[] startPoint = ((RenderHandle)endpoints.first).point;
            float[] endPoint = ((RenderHandle)endpoints.second).point;
            canvas.drawLine(startPoint[0], startPoint[1], endPoint[0], endPoint[1], paint);
        } else {
            startFraction = waveStartX / width;
            endFraction = waveEndX / width;
            int currentPeriod = isLarge ? spec.largePeriod : spec.smallPeriod;
            if (currentPeriod != segmentCount) {
                segmentCount = currentPeriod;
                rebuildPath();
            }

            Path dst = segmentPath;
            dst.rewind();
            startOffsetX = -width / 2.0F;
            boolean transform = spec.usesCurve(isLarge);
            if (transform) {
                // The template holds cycles + 1 cycles, so fractions are scaled by cycles/(cycles
                // + 1) and moved by phase/cycles. Example: width 300, period 50 and phase 0.5 map
                // the start to 1/14 of a 350 px template, 25 px in. The 25 px shift left keeps
                // that point at the left edge while the wave itself moves half a cycle.
                float cycles = width / period;
                float phaseOffset = phase / cycles;
                float scale = cycles / (cycles + 1.0F);
                startFraction = (startFraction + phaseOffset) * scale;
                endFraction = (endFraction + phaseOffset) * scale;
                startOffsetX -= period * phase;
            }

            float startLength = measure.getLength() * startFraction;
            float endLength = measure.getLength() * endFraction;
            measure.getSegment(startLength, endLength, dst, true);
            RenderHandle firstStart = (RenderHandle)endpoints.first;
            firstStart.reset();
            // getPosTan overwrites each handle with the wave's position and tangent there, so the
            // caps follow the wave's direction.
            measure.getPosTan(startLength, firstStart.point, firstStart.angle);
            RenderHandle secondEnd = (RenderHandle)endpoints.second;
            secondEnd.reset();
            measure.getPosTan(endLength, secondEnd.point, secondEnd.angle);

            Matrix m = matrix;
            m.reset();
            m.setTranslate(startOffsetX, 0.0F);
            firstStart.shiftX(startOffsetX);
            secondEnd.shiftX(startOffsetX);
            if (transform) {
                // The template spans ±1, so maxScale 6 with fraction 0.5 gives a height of ±3 px.
                float waveAmplitude = maxScale * fraction;
                m.postScale(1.0F, waveAmplitude);
                firstStart.scaleY(waveAmplitude);
                secondEnd.scaleY(waveAmplitude);
            }

            dst.transform(m);
            canvas.drawPath(dst, paint);
        }

        if (spec.roundCap && spec.fraction == 0.5F && spec.getStart() == spec.getEnd()) {
            return;
        }

        // A cap is drawn only where its end is away from the track edge.
        if (waveStartX > 0.0F && startCapRadius > 0.0F) {
            drawCap(canvas, paint, (RenderHandle)endpoints.first, startDiameter, strokeWidth, startCapRadius, null, 0.0F, 0.0F, 0.0F, false);
        }

        if (waveEndX < width && endCapRadius > 0.0F) {
            drawCap(canvas, paint, (RenderHandle)endpoints.second, endDiameter, strokeWidth, endCapRadius, null, 0.0F, 0.0F, 0.0F, false);
        }
    }

    // Draws a rounded cap at the handle; with a second handle, the cap is clipped to that handle's rounded segment.
    public final void drawCap(Canvas canvas, Paint paint, RenderHandle handle, float width, float height, float radius, RenderHandle waveHandle, float waveWidth, float waveHeight, float waveRadius, boolean fromStart) {
        // The cap rectangle is centred on the origin and no taller than the stroke; the handle's
        // position and angle place it.
        float height1 = Math.min(height, strokeWidth);
        float width1 = -width / 2.0F;
        float width2 = width / 2.0F;
        float left = -height1 / 2.0F;
        float right = height1 / 2.0F;
        RectF capRect = new RectF(width1, left, width2, right);
        paint.setStyle(Paint.Style.FILL);
        // save and restore keep the translate, rotate and clip from reaching later drawing.
        canvas.save();
        if (waveHandle != null) {
            float[] waveAngle = waveHandle.angle;
            float[] wavePoint = waveHandle.point;
            float minWaveHeight = Math.min(waveHeight, strokeWidth);
            float maxClip = Math.min(waveWidth / 2.0F, waveRadius * minWaveHeight / strokeWidth);
            RectF clipRect = new RectF();
            float extraLength;
            // If the other handle's rounded end would fall short of this cap's far edge, its clip
            // is widened by extraLength. Half of that is moved into its centre, so the clip's
            // other edge stays put.
            if (fromStart) {
                extraLength = wavePoint[0] - maxClip - (handle.point[0] - radius);
                if (extraLength > 0.0F) {
                    waveHandle.shiftX(-extraLength / 2.0F);
                    waveWidth += extraLength;
                }

                // The square half rectangle lies toward the stroke's inner side; together with the
                // rounded rect it draws the cap within the clip.
                clipRect.set(0.0F, left, width2, right);
            } else {
                extraLength = wavePoint[0] + maxClip - (handle.point[0] + radius);
                if (extraLength < 0.0F) {
                    waveHandle.shiftX(-extraLength / 2.0F);
                    waveWidth -= extraLength;
                }

                clipRect.set(width1, left, 0.0F, right);
            }

            RectF waveClip = new RectF(-waveWidth / 2.0F, -minWaveHeight / 2.0F, waveWidth / 2.0F, minWaveHeight / 2.0F);
            // The clip path is built in the other handle's frame and then undone, but the clip
            // stays active while the canvas moves to this handle.
            canvas.translate(wavePoint[0], wavePoint[1]);
            float angle = BaseStrokeRenderer.angleDegrees(waveAngle);
            canvas.rotate(angle);
            Path waveClipPath = new Path();
            waveClipPath.addRoundRect(waveClip, maxClip, maxClip, Path.Direction.CCW);
            canvas.clipPath(waveClipPath);
            canvas.rotate(-angle);
            canvas.translate(-wavePoint[0], -wavePoint[1]);
            canvas.translate(handle.point[0], handle.point[1]);
            angle = BaseStrokeRenderer.angleDegrees(handle.angle);
            canvas.rotate(angle);
            canvas.drawRect(clipRect, paint);
            canvas.drawRoundRect(capRect, radius, radius, paint);
        } else {
            canvas.translate(handle.point[0], handle.point[1]);
            float angle = BaseStrokeRenderer.angleDegrees(handle.angle);
            canvas.rotate(angle);
            canvas.drawRoundRect(capRect, radius, radius, paint);
        }

        canvas.restore();
    }

    /**
     * Both pads use inactiveWidth. Amplitude, phase and the wave flag are zero or false, so this
     * always draws a straight stroke.
     */
    public final void drawInactive(Canvas canvas, Paint paint, float startFraction, float endFraction, int color, int activeColor, int inactiveWidth) {
        int colors = BundleFactory.pack(color, activeColor);
        isLarge = false;
        drawProgress(canvas, paint, startFraction, endFraction, colors, inactiveWidth, inactiveWidth, 0.0F, 0.0F, false);
    }

    public WaveProgressRenderer(WaveSpec spec) {
        super(spec);
    }
}
