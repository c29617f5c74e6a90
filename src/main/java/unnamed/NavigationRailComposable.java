/*
 * Two-argument Kotlin function taking a Composer and an int. It holds the arguments of one of two
 * composable calls and re-invokes that call with the given Composer. The constructor used fixes
 * the mode: the ContentState constructor sets 0, and invoke then calls
 * NavigationRailContent.content with the stored values. The WideNavigationRailState constructor
 * sets 1, and the same slots are read back as rail state, shape, colors, content lambdas, insets
 * and arrangement. The seven slots hold different types in each mode, so every cast in invoke
 * relies on the mode matching the constructor that filled them.
 */
package unnamed;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.WindowInsets;
import androidx.compose.material3.WideNavigationRailColors;
import androidx.compose.material3.WideNavigationRailKt;
import androidx.compose.material3.WideNavigationRailState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shape;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class NavigationRailComposable implements Function2 {
    /**
     * Set only by the constructors, to 0 or 1. Any value other than 0 takes the default branch.
     */
    public final byte mode;
    public final Modifier modifier;
    /**
     * Slots first to seventh have no fixed type. Each constructor shows which value goes in each
     * slot for its mode.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Function fourth;
    public final Object fifth;
    public final Object sixth;
    public final Function seventh;
    /**
     * Changed-flag bitmasks captured at construction and passed through updateChangedFlags again
     * on each invoke.
     */
    public final int changedFlags;
    public final int changedFlags1;

    public NavigationRailComposable(Modifier modifier, WideNavigationRailState wideNavigationRailState, Shape shape, WideNavigationRailColors wideNavigationRailColors, Function2 leadingContent, WindowInsets windowInsets, Arrangement.Vertical vertical, Function2 trailingContent, int changedFlags, int changedFlags1) {
        this.mode = (byte)1;
        this.modifier = modifier;
        this.first = wideNavigationRailState;
        this.second = shape;
        this.third = wideNavigationRailColors;
        this.fourth = leadingContent;
        this.fifth = windowInsets;
        this.sixth = vertical;
        this.seventh = trailingContent;
        this.changedFlags = changedFlags;
        this.changedFlags1 = changedFlags1;
    }

    public NavigationRailComposable(ContentState state, Modifier modifier, Alignment alignment, Function1 page, Function1 fourthCallback, Function1 fifthCallback, Function1 sixthCallback, Function1 review, int changedFlags, int changedFlags1) {
        this.mode = (byte)0;
        this.first = state;
        this.modifier = modifier;
        this.second = alignment;
        this.third = page;
        this.fourth = fourthCallback;
        this.fifth = fifthCallback;
        this.sixth = sixthCallback;
        this.seventh = review;
        this.changedFlags = changedFlags;
        this.changedFlags1 = changedFlags1;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                ContentState state = (ContentState) this.first;
                Alignment alignment = (Alignment) this.second;
                Function1 page = (Function1) this.third;
                Function1 fourthCallback = (Function1) this.fourth;
                Function1 fifthCallback = (Function1) this.fifth;
                Function1 sixthCallback = (Function1) this.sixth;
                Function1 review = (Function1) this.seventh;
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                // The low bit is ORed into the first flag word only, and the second word is passed
                // on unchanged. For example, stored flags 6 become 7 before updateChangedFlags.
                int changed = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                int changed1 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags1);
                Modifier modifier = this.modifier;
                // Arguments reach content in the order the mode-0 constructor took them, except
                // that modifier is kept in its own field rather than a slot.
                NavigationRailContent.content(state, modifier, alignment, page, fourthCallback, fifthCallback, sixthCallback, review, composer, changed, changed1);
                return Unit.INSTANCE;
            default:
                // Reads the slots back in the same order the WideNavigationRailState constructor
                // filled them.
                WideNavigationRailState wideNavigationRailState = (WideNavigationRailState) this.first;
                Shape shape = (Shape) this.second;
                WideNavigationRailColors wideNavigationRailColors = (WideNavigationRailColors) this.third;
                Function2 leadingContent = (Function2) this.fourth;
                WindowInsets windowInsets = (WindowInsets) this.fifth;
                Arrangement.Vertical vertical = (Arrangement.Vertical) this.sixth;
                Function2 other = (Function2) this.seventh;
                Composer composer2 = (Composer) obj;
                int intValue = (Integer) obj2;
                int flags = this.changedFlags;
                int flags1 = this.changedFlags1;
                Modifier modifier2 = this.modifier;
                throw new UnsupportedOperationException("library-internal: WideNavigationRailKt.g");
        }
    }
}
