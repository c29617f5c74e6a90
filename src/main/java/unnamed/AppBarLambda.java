/*
 * A Compose Function2 closure that captures the arguments of one of two Material3 app bar calls
 * and tags which one with a kind byte. The first constructor sets kind 0 and stores an actions
 * Function2 in scrollBehavior. The second sets kind 1 and stores a BottomAppBarScrollBehavior
 * there. invoke receives a Composer and an Integer of change bits and casts scrollBehavior back
 * according to kind.
 */
package unnamed;

import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.foundation.layout.WindowInsets;
import androidx.compose.material3.AppBarKt;
import androidx.compose.material3.BottomAppBarScrollBehavior;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class AppBarLambda implements Function2 {
   /**
    * Only the constructors set this, to 0 or 1; invoke treats any value other than 0 as the second
    * shape.
    */
   public final byte kind;
   public final Modifier modifier;
   public final long containerColor;
   public final long contentColor;
   public final float tonalElevation;
   public final PaddingValues contentPadding;
   public final WindowInsets windowInsets;
   /**
    * Typed Object so both shapes can share it: a Function2 when kind is 0, a
    * BottomAppBarScrollBehavior when kind is 1. invoke casts by kind, so a mismatched value would
    * throw ClassCastException.
    */
   public final Object scrollBehavior;
   public final Function3 content;
   /**
    * This bit mask and defaultFlags are passed through unchanged with the captured arguments.
    */
   public final int changedFlags;
   public final int defaultFlags;

   /**
    * Kind 0 shape: the Function2 argument is kept in scrollBehavior.
    */
   public AppBarLambda(Function3 content, Modifier modifier, Function2 scrollBehavior, long containerColor, long contentColor, float tonalElevation, PaddingValues contentPadding, WindowInsets windowInsets, int changedFlags, int defaultFlags) {
      this.kind = 0;
      this.content = content;
      this.modifier = modifier;
      this.scrollBehavior = scrollBehavior;
      this.containerColor = containerColor;
      this.contentColor = contentColor;
      this.tonalElevation = tonalElevation;
      this.contentPadding = contentPadding;
      this.windowInsets = windowInsets;
      this.changedFlags = changedFlags;
      this.defaultFlags = defaultFlags;
   }

   /**
    * Kind 1 shape, holding a real bottom app bar scroll behaviour.
    */
   public AppBarLambda(Modifier modifier, long containerColor, long contentColor, float tonalElevation, PaddingValues contentPadding, WindowInsets windowInsets, BottomAppBarScrollBehavior scrollBehavior, Function3 content, int changedFlags, int defaultFlags) {
      this.kind = 1;
      this.modifier = modifier;
      this.containerColor = containerColor;
      this.contentColor = contentColor;
      this.tonalElevation = tonalElevation;
      this.contentPadding = contentPadding;
      this.windowInsets = windowInsets;
      this.scrollBehavior = scrollBehavior;
      this.content = content;
      this.changedFlags = changedFlags;
      this.defaultFlags = defaultFlags;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      switch (this.kind) {
         case 0: {
            Function2 actions = (Function2)this.scrollBehavior;
            Composer composer = (Composer)composerArg;
            // Unboxing changedArg means a null second argument fails with NullPointerException.
            int changed = (Integer)changedArg;
            throw new UnsupportedOperationException("library-internal: AppBarKt.F");
         }
         default: {
            BottomAppBarScrollBehavior behavior = (BottomAppBarScrollBehavior)this.scrollBehavior;
            Composer composer = (Composer)composerArg;
            int changed = (Integer)changedArg;
            throw new UnsupportedOperationException("library-internal: AppBarKt.G");
         }
      }
   }
}
