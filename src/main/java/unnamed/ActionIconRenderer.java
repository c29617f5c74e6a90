/*
 * Draws one of three 22 dp toolbar icons as a Compose content lambda, picked by the kind byte: 0
 * gives the download icon, 1 the share icon and any other value the vertical-dots icon. The tint
 * is activeColor when selected is true and inactiveColor otherwise, so two instances that differ
 * only in selected draw the same icon in different colours. The composer and change flags arrive
 * through invoke, and each branch either emits its icon or skips its group.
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

public final class ActionIconRenderer implements Function2 {
    /**
     * Chooses the branch in invoke; only 0 and 1 are matched, and every other value falls to the
     * default icon.
     */
    public final byte kind;
    public final boolean selected;
    /**
     * Packed colour values passed straight to Icon as the tint; selected decides at each invoke
     * which of the two is used.
     */
    public final long activeColor;
    public final long inactiveColor;

    public ActionIconRenderer(boolean selected, long activeColor, long inactiveColor, byte kind) {
        this.kind = kind;
        this.selected = selected;
        this.activeColor = activeColor;
        this.inactiveColor = inactiveColor;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        byte kind = this.kind;
        long activeColor = this.activeColor;
        long inactiveColor = this.inactiveColor;
        boolean selected = this.selected;
        switch (kind) {
            case 0:
                Composer composer = (Composer) composerArg;
                int changed = (Integer) changedArg;
                // The low two bits of changed equal 2 when the caller reports nothing changed and
                // skipping is allowed; shouldExecute may then return false, and the branch skips
                // instead of emitting the icon again.
                if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
                    // Trace start and end sit under the same check, so a recording trace sees
                    // balanced events.
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1670998631, changed, -1, "com.selrotec.ui.filmroll.contactsheet.ContactSheetScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ContactSheetScreen.kt:1068)");
                    }
                    // The string is the icon's content description for accessibility, and the size
                    // is fixed at 22 dp whatever the drawable's own size.
                    IconKt.Icon_ww6aTOc(PainterResources_androidKt.painterResource(com.selrotec.R.drawable.download_20px, composer, 0), "保存到相册", SizeKt.size_3ABfNKs(Modifier.Companion, Dp.constructor_impl(22.0F)), selected ? activeColor : inactiveColor, composer, Painter.$stable | 432, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    // Skipping keeps the icon emitted in the previous composition and keeps the
                    // composer's group balanced.
                    composer.skipToGroupEnd();
                }
                break;
            case 1:
                Composer composer2 = (Composer) composerArg;
                int changed2 = (Integer) changedArg;
                if (composer2.shouldExecute((changed2 & 3) != 2, changed2 & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1659602274, changed2, -1, "com.selrotec.ui.filmroll.contactsheet.ContactSheetScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ContactSheetScreen.kt:1152)");
                    }
                    IconKt.Icon_ww6aTOc(PainterResources_androidKt.painterResource(com.selrotec.R.drawable.share_20px, composer2, 0), "分享", SizeKt.size_3ABfNKs(Modifier.Companion, Dp.constructor_impl(22.0F)), selected ? activeColor : inactiveColor, composer2, Painter.$stable | 432, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer2.skipToGroupEnd();
                }
                break;
            // Kinds other than 0 and 1, including negative bytes, all draw the vertical-dots icon.
            default:
                Composer composer3 = (Composer) composerArg;
                int changed3 = (Integer) changedArg;
                if (composer3.shouldExecute((changed3 & 3) != 2, changed3 & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1024698131, changed3, -1, "com.selrotec.ui.filmroll.contactsheet.ContactSheetScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ContactSheetScreen.kt:1164)");
                    }
                    IconKt.Icon_ww6aTOc(PainterResources_androidKt.painterResource(com.selrotec.R.drawable.more_vert_20px, composer3, 0), "更多", SizeKt.size_3ABfNKs(Modifier.Companion, Dp.constructor_impl(22.0F)), selected ? activeColor : inactiveColor, composer3, Painter.$stable | 432, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer3.skipToGroupEnd();
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
