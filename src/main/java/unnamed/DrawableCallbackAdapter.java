/*
 * Routes a drawable's invalidate and scheduling callbacks according to kind. Kind 0 forwards all
 * three to a DelegateDrawable. Any other kind treats the target as Compose state: on invalidate it
 * bumps a counter and refreshes a stored size, and for scheduling it posts or removes runnables on
 * a shared main-thread Handler.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import androidx.compose.runtime.MutableState;
import androidx.compose.ui.geometry.Size;

public final class DrawableCallbackAdapter implements Drawable.Callback {
    public final byte kind;
    /**
     * Its type must match kind, a DelegateDrawable for 0 and a DrawableInvalidationState
     * otherwise, or the casts below fail.
     */
    public final Object target;

    public DrawableCallbackAdapter(byte b, Object obj) {
        this.kind = b;
        this.target = obj;
    }

    @Override
    public final void invalidateDrawable(Drawable d) {
        switch (this.kind) {
            case 0:
                ((DelegateDrawable) this.target).invalidateSelf();
                return;
            default:
                DrawableInvalidationState state = (DrawableInvalidationState) this.target;
                MutableState tick = state.invalidateTick;
                // Writing a new tick value, for example 3 becoming 4, notifies readers of the
                // state even when the drawable's size is unchanged.
                tick.setValue(Integer.valueOf(((Number) tick.getValue()).intValue() + 1));
                long size = FrameClock.intrinsicSize(state.drawable);
                state.drawableSize.setValue(Size.box_impl(size));
                return;
        }
    }

    @Override
    public final void scheduleDrawable(Drawable d, Runnable what, long when) {
        switch (this.kind) {
            case 0:
                ((DelegateDrawable) this.target).scheduleSelf(what, when);
                return;
            default:
                Handler handler = (Handler) FrameClock.mainHandler.getValue();
                // Drawable.Callback passes when as an uptime-millis time, which is the clock
                // postAtTime expects.
                handler.postAtTime(what, when);
                return;
        }
    }

    @Override
    public final void unscheduleDrawable(Drawable d, Runnable what) {
        switch (this.kind) {
            case 0:
                ((DelegateDrawable) this.target).unscheduleSelf(what);
                return;
            default:
                Handler handler = (Handler) FrameClock.mainHandler.getValue();
                handler.removeCallbacks(what);
                return;
        }
    }
}
