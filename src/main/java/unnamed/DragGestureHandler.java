/*
 * Drag callback that consumes each pointer change and ignores movement while the maximum scale is
 * above 1.05. Otherwise it cancels any running offset animation, adds the drag to the current
 * offset, clamps the sum against the paint and bounds sizes at scale 1.0, and stores the result.
 */
package unnamed;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.input.pointer.PointerInputChange;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class DragGestureHandler implements Function2 {
    /**
     * The State fields are read on every drag, so the latest scale and offset are used, while the
     * four sizes stay fixed from construction.
     */
    public final State $maxScale$delegate;
    public final State $currentOffset$delegate;
    public final float $firstPaintWidth;
    public final float $firstPaintHeight;
    public final float $boundsWidth;
    public final float $boundsHeight;
    public final MutableState $animationJob;
    public final MutableState $offset;

    public DragGestureHandler(State state, State state2, float f, float f2, float f3, float f4, MutableState mutableState, MutableState mutableState2) {
        this.$maxScale$delegate = state;
        this.$currentOffset$delegate = state2;
        this.$firstPaintWidth = f;
        this.$firstPaintHeight = f2;
        this.$boundsWidth = f3;
        this.$boundsHeight = f4;
        this.$animationJob = mutableState;
        this.$offset = mutableState2;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        PointerInputChange change = (PointerInputChange) obj;
        Offset dragAmount = (Offset) obj2;
        // The change is consumed before the scale check, so even ignored drags are marked
        // consumed.
        change.consume();
        if (((Number) this.$maxScale$delegate.getValue()).floatValue() > 1.05f) {
            return Unit.INSTANCE;
        }
        kotlinx.coroutines.Job coroutineJob = (kotlinx.coroutines.Job) this.$animationJob.getValue();
        if (coroutineJob != null) {
            coroutineJob.cancel(null);
        }
        // For example, a current offset of (10, 0) and a drag of (5, 3) give (15, 3) before
        // clamping.
        long clampedOffset = CardMotionUtils.computeClampedOffset(Offset.plus_MK_Hz9U(((Offset) this.$currentOffset$delegate.getValue()).unbox_impl(), dragAmount.unbox_impl()), 1.0f, this.$firstPaintWidth, this.$firstPaintHeight, this.$boundsWidth, this.$boundsHeight, true);
        CardMotionUtils.updateOffset(this.$offset, clampedOffset);
        return Unit.INSTANCE;
    }
}
