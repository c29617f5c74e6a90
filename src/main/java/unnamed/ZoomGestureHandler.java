/*
 * Applies one step of a pinch-and-pan gesture to a preview. It reads the current scale and offset
 * from Compose state, multiplies the scale by the zoom factor, clamps the scale and offset, and
 * writes the results into the mutable holders. Any job stored in jobState is cancelled before the
 * new values are written. At or below 1.02 the scale snaps back to 1 and zoomFlag is cleared, and
 * from 1.08 upward zoomFlag is set. Every step is logged through SharedUtils.logPreviewPinch with
 * its before and after values.
 */
package unnamed;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.geometry.Offset;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import kotlin.ranges.RangesKt;

public final class ZoomGestureHandler implements Function4 {
    public final State scaleState;
    public final State offsetState;
    /**
     * minScale and maxScale are multiplied by the new scale and logged as scaledWidth and
     * scaledHeight; slop is subtracted from scaledWidth to derive maxOffsetX, and all three are
     * also passed to computeClampedOffset.
     */
    public final float minScale;
    public final float maxScale;
    public final float slop;
    public final State enterZoom;
    public final float snapScale;
    public final State enterState;
    public final State pinchState;
    public final MutableState jobState;
    public final MutableFloatState scaleHolder;
    public final MutableState offsetHolder;
    public final MutableState zoomFlag;

    public ZoomGestureHandler(State scaleState, State offsetState,
            float minScale, float maxScale, float slop,
            State enterZoom, float snapScale,
            State enterState, State pinchState,
            MutableState jobState, MutableFloatState scaleHolder,
            MutableState offsetHolder, MutableState zoomFlag) {
        this.scaleState = scaleState;
        this.offsetState = offsetState;
        this.minScale = minScale;
        this.maxScale = maxScale;
        this.slop = slop;
        this.enterZoom = enterZoom;
        this.snapScale = snapScale;
        this.enterState = enterState;
        this.pinchState = pinchState;
        this.jobState = jobState;
        this.scaleHolder = scaleHolder;
        this.offsetHolder = offsetHolder;
        this.zoomFlag = zoomFlag;
    }

    @Override
    public final Object invoke(Object centroid, Object pan, Object zoom, Object rotation) {
        Offset centroidOffset = (Offset) centroid;
        Offset panOffset = (Offset) pan;
        float zoomFactor = (Float) zoom;
        ((Float) rotation).floatValue();

        kotlinx.coroutines.Job previousJob = (kotlinx.coroutines.Job) this.jobState.getValue();
        if (previousJob != null) {
            previousJob.cancel(null);
        }

        float currentScale = ((Number) this.scaleState.getValue()).floatValue();
        long currentOffset = ((Offset) this.offsetState.getValue()).unbox_impl();

        // Calculate new scale
        float newScale = RangesKt.coerceIn(currentScale * zoomFactor, 1.0f, 6.0f);
        // For example, scale 1.0 with zoom 0.5 gives 0.5, which is clamped up to 1.0 and snaps;
        // scale 2.0 with zoom 4.0 gives 8.0, which is clamped to 6.0. Any result up to 1.02 takes
        // the snap branch.
        boolean snapToMin = newScale <= 1.02f;
        float scaledWidth = this.minScale * newScale;
        float scaledHeight = this.maxScale * newScale;
        // maxOffsetX is half the amount by which the scaled width exceeds slop, never negative:
        // with minScale 300, newScale 2 and slop 400, it is (600 - 400) / 2 = 100. It, maxOffsetY,
        // scaledWidth and scaledHeight are only logged here.
        float maxOffsetX = RangesKt.coerceAtLeast((scaledWidth - this.slop) / 2.0f, 0.0f);
        boolean enterZoomValue = (Boolean) this.enterZoom.getValue();
        // Only the second component of the pair is kept, as maxOffsetY.
        Pair offsetRange = CardMotionUtils.computeOffsetRange(newScale, this.snapScale, this.maxScale, enterZoomValue);
        ((Number) offsetRange.component1()).floatValue();
        float maxOffsetY = ((Number) offsetRange.component2()).floatValue();

        if (snapToMin) {
            this.scaleHolder.setFloatValue(1.0f);
            // In the snap branch the pan is added to the old offset only when enterZoom is true;
            // otherwise the offset starts from zero. Either way it is clamped at scale 1.
            long newOffset = CardMotionUtils.computeClampedOffset(
                enterZoomValue ? Offset.plus_MK_Hz9U(currentOffset, panOffset.unbox_impl()) : Offset.Companion.getZero_F1C5BW0(),
                1.0f, this.slop, this.snapScale, this.minScale, this.maxScale, enterZoomValue
            );
            CardMotionUtils.writeOffset(this.offsetHolder, newOffset);
            this.zoomFlag.setValue(Boolean.FALSE);
            // Offsets are packed longs, with the x float's bits in the upper 32 bits and the y
            // float's bits in the lower 32, so each half is unpacked with intBitsToFloat. The
            // logged clamped flag compares against old offset plus pan, even when the zero offset
            // was used.
            SharedUtils.logPreviewPinch("snapMin", currentScale, 1.0f, zoomFactor,
                Float.intBitsToFloat((int) (panOffset.unbox_impl() >> 32)), Float.intBitsToFloat((int) (panOffset.unbox_impl() & 0xFFFFFFFFL)),
                Float.intBitsToFloat((int) (currentOffset >> 32)), Float.intBitsToFloat((int) (currentOffset & 0xFFFFFFFFL)),
                Float.intBitsToFloat((int) (newOffset >> 32)), Float.intBitsToFloat((int) (newOffset & 0xFFFFFFFFL)),
                maxOffsetX, maxOffsetY, scaledWidth, scaledHeight,
                !Offset.equals_impl0(newOffset, Offset.plus_MK_Hz9U(currentOffset, panOffset.unbox_impl())), enterZoomValue,
                false, (Boolean) this.enterState.getValue(), (Boolean) this.enterZoom.getValue());
            return Unit.INSTANCE;
        }

        // shouldEnterZoom only picks the log label: it is true when pinchState is false and the
        // scale reaches 1.08.
        boolean shouldEnterZoom = !((Boolean) this.pinchState.getValue()) && newScale >= 1.08f;

        // Between 1.02 and 1.08, for example 1.05, zoomFlag keeps its previous value: it is set
        // only from 1.08 upward and cleared only in the snap branch.
        if (newScale >= 1.08f) {
            this.zoomFlag.setValue(Boolean.TRUE);
        }

        this.scaleHolder.setFloatValue(newScale);

        long totalOffset = Offset.plus_MK_Hz9U(currentOffset, panOffset.unbox_impl());
        // The new offset is the old offset plus the pan, clamped for the new scale; the logged
        // flag is true when clamping moved it.
        long clampedOffset = CardMotionUtils.computeClampedOffset(
            totalOffset, newScale, this.slop, this.snapScale, this.minScale, this.maxScale, enterZoomValue
        );
        CardMotionUtils.writeOffset(this.offsetHolder, clampedOffset);

        String logLabel = shouldEnterZoom ? "enterZoom" : "pinch";

        SharedUtils.logPreviewPinch(logLabel, currentScale, newScale, zoomFactor,
            Float.intBitsToFloat((int) (panOffset.unbox_impl() >> 32)), Float.intBitsToFloat((int) (panOffset.unbox_impl() & 0xFFFFFFFFL)),
            Float.intBitsToFloat((int) (currentOffset >> 32)), Float.intBitsToFloat((int) (currentOffset & 0xFFFFFFFFL)),
            Float.intBitsToFloat((int) (clampedOffset >> 32)), Float.intBitsToFloat((int) (clampedOffset & 0xFFFFFFFFL)),
            maxOffsetX, maxOffsetY, scaledWidth, scaledHeight,
            !Offset.equals_impl0(clampedOffset, totalOffset), false,
            ((Boolean) this.pinchState.getValue()) || newScale >= 1.08f,
            (Boolean) this.enterState.getValue(), (Boolean) this.enterZoom.getValue());
        return Unit.INSTANCE;
    }
}
