/*
 * Function2 restart lambda over (Composer, Integer). Kind 2 re-renders
 * ProDevicesComposables.ContactSupportCard with flag and the stored Function0, and any other kind
 * above 1 re-renders DeviceRow with the stored ProDeviceInfo. Both return Unit.
 */
package unnamed;

import androidx.compose.foundation.text.CoreTextFieldKt;
import androidx.compose.foundation.text.selection.TextFieldSelectionManager;
import androidx.compose.material3.ExposedDropdownMenuDefaults;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.selrotec.data.remote.subscription.ProDeviceInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ComposeLambdaWrapper2 implements Function2 {
  public final byte kind;
  public final Object target;
  public final boolean flag;
  public final int changedFlags;

  /**
   * General form with an explicit kind. target must suit that kind: a Function0 for kind 2 and a
   * ProDeviceInfo for kinds 3 and above.
   */
  public ComposeLambdaWrapper2(Object target, boolean flag, int changedFlags, byte kind) {
    this.kind = kind;
    this.target = target;
    this.flag = flag;
    this.changedFlags = changedFlags;
  }

  /**
   * Fixes kind at 2 for the ContactSupportCard case.
   */
  public ComposeLambdaWrapper2(boolean flag, Function0 target, int changedFlags) {
    this.kind = 2;
    this.flag = flag;
    this.target = target;
    this.changedFlags = changedFlags;
  }

  @Override
  public final Object invoke(Object a, Object b) {
    byte kind = this.kind;
    int changed = this.changedFlags;
    boolean flag = this.flag;
    Object target = this.target;
    // The byte is masked to be read as unsigned, so default also catches any negative kind.
    switch (kind&0xFF) {
      case 0:
        Composer composer = (Composer) a;
        Integer stackLevel = (Integer) b;
        throw new UnsupportedOperationException("library-internal: CoreTextFieldKt.s");
      case 1:
        composer = (Composer) a;
        Integer result = (Integer) b;
        throw new UnsupportedOperationException("library-internal: ExposedDropdownMenuDefaults.a");
      case 2:
        Function0 loading = (Function0) target;
        composer = (Composer) a;
        ((Integer) b).intValue();
        // Bit 0 is set on the stored flags before updateChangedFlags adjusts them for the
        // re-invocation. The incoming Integer is unboxed only to require it, and a null throws
        // NullPointerException.
        ProDevicesComposables.ContactSupportCard(flag, loading, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
      default:
        ProDeviceInfo saved = (ProDeviceInfo) target;
        composer = (Composer) a;
        ((Integer) b).intValue();
        // target must be a ProDeviceInfo here, or the cast above throws ClassCastException.
        ProDevicesComposables.DeviceRow(saved, flag, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }
  }
}
