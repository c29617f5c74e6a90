package unnamed;

import androidx.compose.foundation.layout.WindowInsets;
import androidx.compose.material3.AppBarKt;
import androidx.compose.material3.TopAppBarColors;
import androidx.compose.material3.TopAppBarScrollBehavior;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * Function2 that stores every argument of a Material 3 top app bar: title, navigation icon,
 * actions, expanded and collapsed heights, insets, colors, scroll behavior and two sets of change
 * flags. invoke(composer, changed) branches on kind.
 */
public final class TopAppBarLambda implements Function2 {
  public final byte kind;
  public final Function2 title;
  public final Function3 actions;
  public final float expandedHeight;
  public final float collapsedHeight;
  public final WindowInsets windowInsets;
  public final Function2 navigationIcon;
  public final TopAppBarColors colors;
  public final int flagsA;
  public final Modifier modifier;
  public final TopAppBarScrollBehavior scrollBehavior;
  public final int flagsB;

  /**
   * kind is supplied by the caller. Kind 0 selects the first branch of invoke and every other
   * value the second.
   */
  public TopAppBarLambda(Function2 title, Modifier modifier, Function2 navigationIcon,
      Function3 actions, float expandedHeight, float collapsedHeight, WindowInsets windowInsets,
      TopAppBarColors colors, TopAppBarScrollBehavior scrollBehavior, int flagsA, int flagsB,
      byte kind) {
    this.kind = kind;
    this.title = title;
    this.modifier = modifier;
    this.navigationIcon = navigationIcon;
    this.actions = actions;
    this.expandedHeight = expandedHeight;
    this.collapsedHeight = collapsedHeight;
    this.windowInsets = windowInsets;
    this.colors = colors;
    this.scrollBehavior = scrollBehavior;
    this.flagsA = flagsA;
    this.flagsB = flagsB;
  }

  @Override
  public final Object invoke(Object a, Object b) {
    // Unlike the other kind switches, kind is not masked here, so a negative byte also reaches
    // default. a must be a Composer and b a non-null Integer, or the casts throw.
    switch (this.kind) {
    case 0: {
      Composer composer = (Composer) a;
      int stackLevel = (Integer) b;
      throw new UnsupportedOperationException("library-internal: AppBarKt.j");
    }
    default: {
      Composer composer = (Composer) a;
      int stackLevel = (Integer) b;
      throw new UnsupportedOperationException("library-internal: AppBarKt.z");
    }
    }
  }
}
