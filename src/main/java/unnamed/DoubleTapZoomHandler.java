/*
 * Toggles zoom on a double tap. It cancels any running zoom job, picks an end scale from the
 * current scale, logs the decision, and starts an async coroutine that animates toward that scale
 * from the tap offset. The new job is stored in zoomJob, so the next tap can cancel it before
 * starting its own.
 */
package unnamed;

import android.util.Log;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.geometry.Offset;

import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DoubleTapZoomHandler implements Function1<Offset, Unit> {
    public final MutableFloatState animatedScale;
    public final MutableState animationFlag;
    public final float fadeDuration;
    public final float fullScale;
    public final State longPressState;
    public final float maxScale;
    public final float minScale;
    public final MutableState offsetValue;
    public final kotlinx.coroutines.CoroutineScope scope;
    public final State scaleState;
    public final State offsetState;
    public final MutableState zoomJob;

    public DoubleTapZoomHandler(State scaleState, State offsetState,
                                State longPressState, kotlinx.coroutines.CoroutineScope coroutineContextProvider, MutableState zoomJob, float minScale, float maxScale,
                                float fullScale, float fadeDuration, MutableFloatState animatedScale, MutableState offsetValue, MutableState animationFlag) {
        this.scaleState = scaleState;
        this.offsetState = offsetState;
        this.longPressState = longPressState;
        this.scope = coroutineContextProvider;
        this.zoomJob = zoomJob;
        this.minScale = minScale;
        this.maxScale = maxScale;
        this.fullScale = fullScale;
        this.fadeDuration = fadeDuration;
        this.animatedScale = animatedScale;
        this.offsetValue = offsetValue;
        this.animationFlag = animationFlag;
    }

    @Override
    public final Unit invoke(Offset obj) {
        float min;
        String str;
        Offset offset = (Offset) obj;
        MutableState mutableState = this.zoomJob;
        kotlinx.coroutines.Job job = (kotlinx.coroutines.Job) mutableState.getValue();
        if (job != null) {
            // A null value means no zoom job has been started yet.
            job.cancel(null);
        }
        float floatValue = ((Number) this.scaleState.getValue()).floatValue();
        long startOffset = ((Offset) this.offsetState.getValue()).getPackedValue();
        // Above 1.05 counts as zoomed in, so the tap zooms back out to 1.0. Example: scale 1.5
        // gives end scale 1.0; scale 1.02 gives the zoom-in end scale.
        if (floatValue > 1.05f) {
            min = 1.0f;
        } else {
            // Clamping 2.0 to the range 2 to 6 always yields 2.0.
            min = Math.min(Math.max(2.0f, 2.0f), 6.0f);
        }
        State longPressState = this.longPressState;
        boolean isLong = ((Boolean) longPressState.getValue()).booleanValue();
        long packedValue = offset.getPackedValue();
        // The packed Offset holds x as float bits in its high 32 bits and y in its low 32 bits.
        float tapX = Float.intBitsToFloat((int) (packedValue >> 32));
        float tapY = Float.intBitsToFloat((int) (packedValue & 4294967295L));
        // Formatted with three decimals in the default locale, for example 2.000, and used only in
        // the log line.
        str = String.format("%.3f", Arrays.copyOf(new Object[]{Float.valueOf(min)}, 1));
        StringBuilder builder = new StringBuilder("previewDoubleTap zoomedIn=");
        builder.append(floatValue > 1.05f);
        builder.append(" endScale=");
        builder.append(str);
        builder.append(" tap=(");
        builder.append((int) tapX).append(",").append((int) tapY).append(") scrollY=0 isLong=");
        Log.i("ContactSheetIndex", builder.append(isLong).toString());
        // Start offset and end scale are captured now, so the coroutine animates from the state at
        // this tap. Its Deferred replaces the old job in zoomJob.
        mutableState.setValue(CoroutineBuilders.async(this.scope, null, null, new OffsetSettleCoroutine(offset, this.minScale,
                this.maxScale, this.fullScale, this.fadeDuration, longPressState, min, startOffset,
                this.animatedScale, this.offsetValue, this.animationFlag, null), 3));
        return Unit.INSTANCE;
    }
}
