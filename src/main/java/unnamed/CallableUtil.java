/*
 * Re-invokes FilmRollScreenUtilsKt.NativeCreateFilmRollScreen with arguments captured at
 * construction. It takes the Composer from its first argument and ignores the second. Each call
 * derives two flag words from the stored height and x through
 * RecomposeScopeImplKt.updateChangedFlags, and it always returns Unit.INSTANCE.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class CallableUtil implements Function2 {
    public final String text;
    public final FilmRollViewModel pixel;
    public final Set colors;
    public final Function3 padding;
    public final int height;
    public final Function2 paddingValues;
    public final boolean borderColor;
    public final Function1 cornerSize;
    public final Function1 shape;
    public final Function1 border;
    public final Function0 selectionOverlay;
    public final List items;
    public final int x;

    /**
     * Parameter order matches the argument order of the NativeCreateFilmRollScreen call, not the
     * order in which the fields are declared. height and x are not screen arguments; invoke uses
     * them only to build the two trailing flag words.
     */
    public CallableUtil(
        final FilmRollViewModel pixel,
        final Function0 selectionOverlay,
        final Function2 paddingValues,
        final Function3 padding,
        final Function1 shape,
        final boolean borderColor,
        final List items,
        final Set colors,
        final Function1 cornerSize,
        final Function1 border,
        final String text,
        final int height,
        final int x) {
      this.pixel = pixel;
      this.selectionOverlay = selectionOverlay;
      this.paddingValues = paddingValues;
      this.padding = padding;
      this.shape = shape;
      this.borderColor = borderColor;
      this.items = items;
      this.colors = colors;
      this.cornerSize = cornerSize;
      this.border = border;
      this.text = text;
      this.height = height;
      this.x = x;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
      final Composer composer = (Composer) o;
      // Bit 0 is ORed into height before the update, so a stored height of 6 is passed in as 7; x
      // is passed in without that bit.
      final int i = RecomposeScopeImplKt.updateChangedFlags(this.height | 0x1);
      final int y = RecomposeScopeImplKt.updateChangedFlags(this.x);
      final int extraFlags = y;
      FilmRollScreenUtilsKt.NativeCreateFilmRollScreen(this.pixel, this.selectionOverlay, this.paddingValues, this.padding, this.shape,
          this.borderColor, this.items, this.colors, this.cornerSize, this.border,
          this.text, composer, i, extraFlags);
      return Unit.INSTANCE;
    }
  }
