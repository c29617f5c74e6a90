/*
 * Compose content lambda that draws a 22 dp close icon from a drawable resource, tinted with the
 * color captured at construction. It skips drawing when the composer reports nothing to redraw.
 */
package unnamed;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.painter.Painter;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.unit.Dp;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class CloseIconComposable implements Function2 {
    /**
     * Packed Compose color value, passed unchanged as the icon tint.
     */
    public final long $contrastColor;

    public CloseIconComposable(long j) {
        this.$contrastColor = j;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        int intValue = ((Integer) obj2).intValue();
        // The low bits of the changed-flags integer decide whether this call must run. When it
        // need not run, skipToGroupEnd keeps the earlier output.
        if (composer.shouldExecute((intValue & 3) != 2, intValue & 1)) {
            // Trace events are emitted only while tracing is in progress.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1411378864, intValue, -1, "com.selrotec.ui.filmroll.contactsheet.ContactSheetScreen.<anonymous>.<anonymous>.<anonymous> (ContactSheetScreen.kt:1032)");
            }
            IconKt.Icon_ww6aTOc_3(PainterResources_androidKt.painterResource(com.selrotec.R.drawable.close_20px, composer, 0), "关闭", SizeKt.size_3ABfNKs(Modifier.Companion_2, Dp.constructor_impl(22.0F)), this.$contrastColor, composer, Painter.$stable | 432, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
