/*
 * Function2 that stores the arguments for one of three Material 3 composables: a dropdown menu
 * item (kind 0), a navigation drawer item (kind 1) or a range slider (kind 2). The constructor
 * used sets kind, and invoke(composer, changed) reads the fields back with the types that
 * constructor stored.
 */
package unnamed;

import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.material3.AndroidMenu_androidKt;
import androidx.compose.material3.MenuItemColors;
import androidx.compose.material3.NavigationDrawerItemColors;
import androidx.compose.material3.NavigationDrawerKt;
import androidx.compose.material3.RangeSliderState;
import androidx.compose.material3.SliderColors;
import androidx.compose.material3.SliderKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shape;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ComposableLambdaAdapter implements Function2 {
  /**
   * Set only by the constructors, to 0, 1 or 2. invoke masks it with 0xFF, so it is read as
   * unsigned, and any value other than 0 or 1 takes the slider branch.
   */
  public final byte kind;
  /**
   * Holds a Function2 for kinds 0 and 1 and the RangeSliderState for kind 2.
   */
  public final Object content;
  /**
   * Function2 for kinds 0 and 1 and SliderColors for kind 2.
   */
  public final Object colors;
  /**
   * Function2 for kinds 0 and 1 and a second MutableInteractionSource for kind 2.
   */
  public final Object secondaryContent;
  public final boolean enabled;
  /**
   * MenuItemColors for kind 0, Shape for kind 1 and a Function3 for kind 2. Field names do not
   * match the stored value for every kind, so the kind must be checked before this is read.
   */
  public final Object shape;
  /**
   * PaddingValues for kind 0, NavigationDrawerItemColors for kind 1 and a Function3 for kind 2.
   */
  public final Object padding;
  public final Modifier modifier;
  public final MutableInteractionSource interactionSource;
  /**
   * Function0 for kinds 0 and 1 and a Function3 for kind 2.
   */
  public final Function onAction;
  /**
   * Compose change flags captured when the adapter was created and carried along unchanged.
   */
  public final int flagsA;
  public final int flagsB;

  public ComposableLambdaAdapter(Function2 content, Function0 onAction, Modifier modifier,
      Function2 colors, Function2 secondaryContent, boolean enabled, MenuItemColors shape,
      PaddingValues padding, MutableInteractionSource interactionSource, int flagsA, int flagsB) {
        this.kind = 0;
        this.content = content;
        this.onAction = onAction;
        this.modifier = modifier;
        this.colors = colors;
        this.secondaryContent = secondaryContent;
        this.enabled = enabled;
        this.shape = shape;
        this.padding = padding;
        this.interactionSource = interactionSource;
        this.flagsA = flagsA;
        this.flagsB = flagsB;
      }

  /**
   * Kind 1 takes enabled as its second argument and a Shape and NavigationDrawerItemColors where
   * kind 0 takes MenuItemColors and PaddingValues.
   */
  public ComposableLambdaAdapter(Function2 content, boolean enabled, Function0 onAction,
      Modifier modifier, Function2 colors, Function2 secondaryContent, Shape shape,
      NavigationDrawerItemColors padding, MutableInteractionSource interactionSource, int flagsA,
      int flagsB) {
        this.kind = 1;
        this.content = content;
        this.enabled = enabled;
        this.onAction = onAction;
        this.modifier = modifier;
        this.colors = colors;
        this.secondaryContent = secondaryContent;
        this.shape = shape;
        this.padding = padding;
        this.interactionSource = interactionSource;
        this.flagsA = flagsA;
        this.flagsB = flagsB;
      }

  /**
   * Kind 2 reuses the content, shape, padding and onAction fields for slider state and Function3
   * slots.
   */
  public ComposableLambdaAdapter(RangeSliderState content, Modifier modifier, boolean enabled,
      SliderColors colors, MutableInteractionSource interactionSource,
      MutableInteractionSource secondaryContent, Function3 onAction, Function3 shape,
      Function3 padding, int flagsA, int flagsB) {
        this.kind = 2;
        this.content = content;
        this.modifier = modifier;
        this.enabled = enabled;
        this.colors = colors;
        this.interactionSource = interactionSource;
        this.secondaryContent = secondaryContent;
        this.onAction = onAction;
        this.shape = shape;
        this.padding = padding;
        this.flagsA = flagsA;
        this.flagsB = flagsB;
      }

  @Override
  public final Object invoke(Object a, Object b) {
    // The cast targets in each branch must match what that kind's constructor stored. A mismatch
    // throws ClassCastException, and a null b throws NullPointerException when it is unboxed.
    switch (this.kind&0xFF) {
      case 0:
        Function2 content = (Function2) this.content;
        Function0 onAction = (Function0) this.onAction;
        Function2 colors = (Function2) this.colors;
        Function2 secondaryContent = (Function2) this.secondaryContent;
        MenuItemColors shape = (MenuItemColors) this.shape;
        PaddingValues padding = (PaddingValues) this.padding;
        Composer composer = (Composer) a;
        int stackLevel = (Integer) b;
        throw new UnsupportedOperationException("library-internal: AndroidMenu_androidKt.d");
      case 1:
        Function2 content1 = (Function2) this.content;
        Function0 onAction1 = (Function0) this.onAction;
        Function2 colors1 = (Function2) this.colors;
        Function2 secondaryContent1 = (Function2) this.secondaryContent;
        Shape shape1 = (Shape) this.shape;
        NavigationDrawerItemColors padding1 = (NavigationDrawerItemColors) this.padding;
        composer = (Composer) a;
        stackLevel = (Integer) b;
        throw new UnsupportedOperationException("library-internal: NavigationDrawerKt.n");
      default:
        RangeSliderState state = (RangeSliderState) this.content;
        SliderColors colors2 = (SliderColors) this.colors;
        MutableInteractionSource secondaryContent2 = (MutableInteractionSource) this.secondaryContent;
        Function3 onAction2 = (Function3) this.onAction;
        Function3 shape2 = (Function3) this.shape;
        Function3 padding2 = (Function3) this.padding;
        composer = (Composer) a;
        stackLevel = (Integer) b;
        throw new UnsupportedOperationException("library-internal: SliderKt.g");
    }
  }
}
