/*
 * Supplies two nested Compose content lambdas for NativeCreateFilmRollActivity, chosen by kind.
 * Kind 0 wraps the content in SelrotecTheme, picking dark or light from
 * SelrotecUtils3.isDarkTheme. As the theme content it passes a remembered lambda of this same
 * class with kind 1, which renders activity.CreateRollContent. Both branches read the Composer
 * from the first argument and an Integer change mask from the second.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import com.selrotec.NativeCreateFilmRollActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class CreateFilmRollContent implements Function2 {

  public final byte kind;
  public final NativeCreateFilmRollActivity activity;

  public CreateFilmRollContent(final NativeCreateFilmRollActivity activity, final byte kind) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override
  public final Object invoke(final Object o, final Object o2) {
    final NativeCreateFilmRollActivity activity = this.activity;
    switch (this.kind) {
      case 0:
        final Composer composer = (Composer) o;
        // When the mask's low two bits equal 2, the first argument to shouldExecute is false, and
        // the second is the mask's lowest bit. If shouldExecute returns false, the group is
        // skipped with skipToGroupEnd.
        if (composer.shouldExecute((((Integer) o2).intValue() & 3) != 2, ((Integer) o2).intValue() & 1)) {
          // Trace start and end are emitted only while a trace is in progress, so when tracing is
          // on the pair brackets the themed content.
          if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(
                486788744,
                ((Integer) o2).intValue(),
                -1,
                "com.selrotec.NativeCreateFilmRollActivity.onCreate.<anonymous>.<anonymous> (NativeCreateFilmRollActivity.kt:102)");
          }
          SelrotecThemeKt.SelrotecTheme(
              SelrotecUtils3.isDarkTheme(activity),
              (Function2) ComposableLambdaKt.rememberComposableLambda(
                  -1883676012,
                  true,
                  new CreateFilmRollContent(activity, (byte) 1),
                  composer,
                  54),
              composer,
              48);
          if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
          }
        } else {
          composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
      default:
        final Composer composer2 = (Composer) o;
        if (composer2.shouldExecute((((Integer) o2).intValue() & 3) == 2 ? false : true, ((Integer) o2).intValue() & 1)) {
          if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(
                -1883676012,
                ((Integer) o2).intValue(),
                -1,
                "com.selrotec.NativeCreateFilmRollActivity.onCreate.<anonymous>.<anonymous>.<anonymous> (NativeCreateFilmRollActivity.kt:103)");
          }
          activity.CreateRollContent(composer2, 0);
          if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
          }
        } else {
          composer2.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
  }
}
