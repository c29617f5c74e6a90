/*
 * Adjusted time below loopStart passes through unchanged. From loopStart on, it cycles within
 * loopStart to loopStart plus loopPeriod, and the delegate's numeric result is returned as a
 * float.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

/**
 * Shifts the time by a start offset and wraps it into a repeating loop before delegating.
 */
public final class RepeatingEasingFunction implements Function2 {

    public final float startOffset;
    public final float loopStart;
    public final PixelAlphaSampler delegate;
    public final float loopPeriod;

    public RepeatingEasingFunction(float startOffset, float loopStart, PixelAlphaSampler delegate, float loopPeriod) {
        this.startOffset = startOffset;
        this.loopStart = loopStart;
        this.delegate = delegate;
        this.loopPeriod = loopPeriod;
    }

    @Override
    public Object invoke(Object input, Object time) {
        Float value = (Float) input;
        float target = (Float) time - startOffset;

        if (target < loopStart) {
            return ((Number) delegate.invoke(value, Float.valueOf(target))).floatValue();
        } else {
            // target is at least loopStart here, so the remainder is non-negative. With offset 1,
            // loopStart 2, period 3 and time 9, target is 8 and the looped time is 2 + 6 % 3 = 2.
            // A zero period gives NaN.
            float loopedTime = (target - loopStart) % loopPeriod;
            loopedTime = loopedTime + loopStart;

            return ((Number) delegate.invoke(value, Float.valueOf(loopedTime))).floatValue();
        }
    }
}
