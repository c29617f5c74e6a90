/*
 * Function1 whose behaviour is chosen by a kind byte. Kind 1 takes a Coil AsyncImagePainter
 * success state, computes the loaded drawable's width-to-height ratio and passes it as a Float to
 * the wrapped function, then returns Unit. kind is masked to be read as unsigned, so default
 * handles 11 and every higher value.
 */
package unnamed;

import androidx.compose.animation.core.SuspendAnimationKt;
import androidx.compose.foundation.gestures.AnchoredDraggableState;
import androidx.compose.foundation.layout.OffsetKt;
import androidx.compose.material3.DrawerState;
import androidx.compose.material3.DrawerValue;
import androidx.compose.material3.SearchBarDefaults;
import androidx.compose.material3.SliderKt;
import androidx.compose.material3.SliderRange;
import androidx.compose.material3.SwipeToDismissBoxState;
import androidx.compose.material3.SwipeToDismissBoxValue;
import androidx.compose.runtime.saveable.MapSaverKt;
import androidx.compose.runtime.snapshots.SnapshotIdSet;
import androidx.compose.runtime.snapshots.SnapshotKt;
import androidx.compose.ui.focus.FocusState;
import androidx.compose.ui.platform.InspectorInfo;

import coil.compose.AsyncImagePainter;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class KindSwitchFunction implements Function1 {
  public final byte kind;
  public final Function1 function;

  public KindSwitchFunction(Function1 function, byte kind) {
    this.kind = kind;
    this.function = function;
  }

  @Override
  public final Object invoke(Object arg) {
    byte kind = this.kind;
    Function1 function = this.function;
    switch (kind&0xFF) {
      case 0:
        throw new UnsupportedOperationException("library-internal: AnchoredDraggableState.Companion.g");
      case 1:
        // arg must be a Success state, or the cast throws ClassCastException.
        AsyncImagePainter.State.Success success = (AsyncImagePainter.State.Success) arg;
        int w = success.getResult().getDrawable().getIntrinsicWidth();
        int h = success.getResult().getDrawable().getIntrinsicHeight();
        // Report the aspect ratio only once both dimensions are known
        if (w > 0 && h > 0) {
          // Casting before dividing keeps the fraction: 400 by 300 gives 1.3333, where integer
          // division would give 1. Drawables without an intrinsic size report -1 and are skipped
          // by the check above.
          function.invoke(Float.valueOf((float) w / h));
        }
        return Unit.INSTANCE;
      case 2:
        throw new UnsupportedOperationException("library-internal: DrawerState.Companion.a");
      case 3:
        throw new UnsupportedOperationException("library-internal: MapSaverKt.a");
      case 4:
        throw new UnsupportedOperationException("library-internal: OffsetKt.b");
      case 5:
        throw new UnsupportedOperationException("library-internal: OffsetKt.d");
      case 6:
        throw new UnsupportedOperationException("library-internal: SearchBarDefaults.b");
      case 7:
        throw new UnsupportedOperationException("library-internal: SearchBarDefaults.l");
      case 8:
        throw new UnsupportedOperationException("library-internal: SliderKt.j");
      case 9:
        throw new UnsupportedOperationException("library-internal: SnapshotKt.b");
      case 10:
        throw new UnsupportedOperationException("library-internal: SuspendAnimationKt.e");
      default:
        throw new UnsupportedOperationException("library-internal: SwipeToDismissBoxState.Companion.c");
    }
  }
}
