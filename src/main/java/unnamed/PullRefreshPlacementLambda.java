/*
 * Placement callback built around a PullToRefreshState. It captures the measured Placeable, that
 * state, whether a refresh is running, two offsets and a Shape, and it is invoked with a
 * Placeable.PlacementScope as its single argument.
 */
package unnamed;

import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults;
import androidx.compose.material3.pulltorefresh.PullToRefreshState;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.layout.Placeable;

import kotlin.jvm.functions.Function1;

public final class PullRefreshPlacementLambda implements Function1 {
    public final Placeable placeable;
    public final PullToRefreshState pullToRefreshState;
    public final boolean isRefreshing;
    public final float firstOffset;
    public final float secondOffset;
    public final Shape shape;

    /**
     * All six values are stored as given in final fields, so every invocation sees the same
     * placeable, state, offsets and shape.
     */
    public PullRefreshPlacementLambda(Placeable placeable, PullToRefreshState pullToRefreshState, boolean isRefreshing, float firstOffset, float secondOffset, Shape shape) {
        this.placeable = placeable;
        this.pullToRefreshState = pullToRefreshState;
        this.isRefreshing = isRefreshing;
        this.firstOffset = firstOffset;
        this.secondOffset = secondOffset;
        this.shape = shape;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object o) {
        Shape shape = this.shape;
        Placeable.PlacementScope placementScope = (Placeable.PlacementScope) o;
        throw new UnsupportedOperationException("library-internal: PullToRefreshDefaults.d");
    }
}
