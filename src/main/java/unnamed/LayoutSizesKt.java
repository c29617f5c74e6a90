/*
 * Dp layout helpers: centerOffset gives half the spare space between two sizes, never negative.
 * clampedWidth takes a fraction of the inner size less edge padding and caps it by the outer size
 * less padding and by a fixed maximum.
 */
package unnamed;

import androidx.compose.ui.unit.Dp;

import kotlin.comparisons.ComparisonsKt;

public final class LayoutSizesKt {

        public static final float edgePadding = Dp.constructor_impl(32.0F);
        public static final float maxWidth = Dp.constructor_impl((float)280);


    public static final float centerOffset(float outer, float inner) {
        Dp floor = Dp.box_impl(Dp.constructor_impl(0.0F));
        floor = (Dp)ComparisonsKt.maxOf(Dp.box_impl(Dp.constructor_impl(0.0F)), (Comparable)floor);
        // Floored at 0 dp: outer 100, inner 60 gives 20, while outer 60, inner 100 would give -20
        // and yields 0.
        Dp half = Dp.box_impl(Dp.constructor_impl(Dp.constructor_impl(outer - inner) * 0.5F));
        half = (Dp)ComparisonsKt.maxOf((Comparable)floor, (Comparable)half);
        return half.unbox_impl();
    }

    public static final float clampedWidth(float outerSize, float innerSize, float fraction) {
        Dp minimum = Dp.box_impl(Dp.constructor_impl((float)1));
        float padding = Dp.constructor_impl(edgePadding * 2.0F);
        Dp candidate = Dp.box_impl(Dp.constructor_impl(innerSize - Dp.constructor_impl(padding)));
        candidate = (Dp)ComparisonsKt.maxOf((Comparable)minimum, (Comparable)candidate);
        float available = candidate.unbox_impl();
        // Fractions below 0.01 count as 0.01. For example, outer 400, inner 300 and fraction 0.5
        // give available 236, scaled 118, limit min(336, 280) = 280, result 118.
        float scaled = Dp.constructor_impl(Math.max(0.01F, fraction) * available);
        minimum = Dp.box_impl(Dp.constructor_impl((float)1));
        float room = Dp.constructor_impl(outerSize - Dp.constructor_impl(padding));
        candidate = Dp.box_impl(Dp.constructor_impl(Math.min(room, maxWidth)));
        candidate = (Dp)ComparisonsKt.maxOf((Comparable)minimum, (Comparable)candidate);
        float limit = candidate.unbox_impl();
        candidate = Dp.box_impl(scaled);
        Comparable upper = Dp.box_impl(limit);
        Comparable smaller = (Comparable)ComparisonsKt.minOf(candidate, upper);
        return ((Dp)smaller).unbox_impl();
    }
}
