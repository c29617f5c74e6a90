/*
 * Placement step for up to four Placeables, each stored with its own x and y, run later inside a
 * Placeable.PlacementScope. kind separates two branches: 0 and any other value.
 */
package unnamed;

import androidx.compose.material3.NavigationItemKt;
import androidx.compose.ui.layout.Placeable;

import kotlin.jvm.functions.Function1;

public final class NavigationItemPlacement implements Function1 {
    public final byte kind;
    public final Placeable firstPlaceable;
    public final int firstX;
    public final int firstY;
    public final Placeable fourthPlaceable;
    public final int fourthX;
    public final int fourthY;
    public final Placeable secondPlaceable;
    public final int secondX;
    public final int secondY;
    public final Placeable thirdPlaceable;
    public final int thirdX;
    public final int thirdY;

    /**
     * The arguments come in groups of placeable, x, y for each of the four, with kind last. The
     * constructor stores each group under matching field names.
     */
    public NavigationItemPlacement(Placeable firstPlaceable, int firstX, int firstY, Placeable secondPlaceable, int secondX, int secondY, Placeable thirdPlaceable, int thirdX, int thirdY, Placeable fourthPlaceable, int fourthX, int fourthY, byte kind) {
        this.kind = kind;
        this.firstPlaceable = firstPlaceable;
        this.firstX = firstX;
        this.firstY = firstY;
        this.secondPlaceable = secondPlaceable;
        this.secondX = secondX;
        this.secondY = secondY;
        this.thirdPlaceable = thirdPlaceable;
        this.thirdX = thirdX;
        this.thirdY = thirdY;
        this.fourthPlaceable = fourthPlaceable;
        this.fourthX = fourthX;
        this.fourthY = fourthY;
    }

    @Override
    public final Object invoke(Object obj) {
        // The cast happens before the kind switch, so an argument that is not a PlacementScope
        // throws ClassCastException whatever kind is set.
        Placeable.PlacementScope scope = (Placeable.PlacementScope) obj;
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("library-internal: NavigationItemKt.c");
            default:
                throw new UnsupportedOperationException("library-internal: NavigationItemKt.j");
        }
    }
}
