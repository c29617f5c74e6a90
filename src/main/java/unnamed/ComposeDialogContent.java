/*
 * Holds the arguments for one of three composable calls and exposes them as a Kotlin two-argument
 * function taking a Composer and a boxed changed-flags Integer. The kind tag picks the call and
 * decides how the two generic slots are cast: kind 0 reads a predictive-back state and a dismiss
 * callback, kind 1 dropdown menu defaults and a Modifier, and any other kind a Modifier and a time
 * picker state. The changed, expanded and default-mask values are captured alongside them.
 */
package unnamed;

import androidx.compose.material3.AnalogTimePickerState;
import androidx.compose.material3.ExposedDropdownMenuDefaults;
import androidx.compose.material3.TimePickerKt;
import androidx.compose.material3.internal.BasicEdgeToEdgeDialogKt;
import androidx.compose.material3.internal.PredictiveBackState;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ComposeDialogContent implements Function2 {
   public final byte kind;
   public final Object primary;
   public final Object secondary;
   public final int changed;
   public final boolean expanded;
   public final int defaultMask;

   public ComposeDialogContent(Object primary, boolean expanded, Object secondary, int changed, int defaultMask, byte kind) {
      this.kind = kind;
      this.primary = primary;
      this.expanded = expanded;
      this.secondary = secondary;
      this.changed = changed;
      this.defaultMask = defaultMask;
   }

   /**
    * Fixes kind to 2 and puts the Modifier and time picker state in the exact slots the default
    * branch reads, so callers cannot mix up their order.
    */
   public ComposeDialogContent(Modifier primary, AnalogTimePickerState secondary, int changed, boolean expanded, int defaultMask) {
      this.kind = 2;
      this.primary = primary;
      this.secondary = secondary;
      this.changed = changed;
      this.expanded = expanded;
      this.defaultMask = defaultMask;
   }

   public final Object invoke(Object composerArg, Object changedArg) {
      byte kind = this.kind;
      Object secondary = this.secondary;
      Object primary = this.primary;
      // Each branch casts the slots to its own types, so a slot holding the wrong type for the
      // kind fails with ClassCastException before the call is reached.
      switch (kind) {
         case 0: {
            PredictiveBackState state = (PredictiveBackState) primary;
            Function0 onDismissRequest = (Function0) secondary;
            Composer composer = (Composer) composerArg;
            int changedFlags = (Integer) changedArg;
            throw new UnsupportedOperationException("library-internal: BasicEdgeToEdgeDialogKt.a");
         }
         case 1: {
            ExposedDropdownMenuDefaults defaults = (ExposedDropdownMenuDefaults) primary;
            Modifier modifier = (Modifier) secondary;
            Composer composer = (Composer) composerArg;
            int changedFlags = (Integer) changedArg;
            throw new UnsupportedOperationException("library-internal: ExposedDropdownMenuDefaults.b");
         }
         default: {
            Modifier modifier = (Modifier) primary;
            AnalogTimePickerState state = (AnalogTimePickerState) secondary;
            Composer composer = (Composer) composerArg;
            int changedFlags = (Integer) changedArg;
            throw new UnsupportedOperationException("library-internal: TimePickerKt.m");
         }
      }
   }
}
