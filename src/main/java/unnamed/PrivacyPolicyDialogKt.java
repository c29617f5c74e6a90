/*
 * Compose function that shows the privacy policy dialog with two callbacks. It works out change
 * flags for both callbacks and lets Compose skip the body when neither changed. Otherwise it
 * remembers a tab index and two scroll states and shows a dialog whose content receives all of
 * them. At the end it registers a restart lambda so Compose can recompose it with the same
 * arguments.
 */
package unnamed;

import androidx.compose.foundation.ScrollKt;
import androidx.compose.foundation.ScrollState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.SnapshotIntStateKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.window.DialogProperties;

import kotlin.jvm.functions.Function0;

public abstract class PrivacyPolicyDialogKt {
    public static final void PrivacyPolicyDialog(Function0 function0, Function0 function02, Composer composer, int i) {
        int i2;
        Composer composer2 = composer.startRestartGroup(-1676654993);
        // When the caller leaves bits 6 unset, the first callback's state is worked out here: 4 if
        // changed, 2 if the same instance.
        if ((i & 6) == 0) {
            i2 = (composer2.changedInstance(function0) ? 4 : 2) | i;
        } else {
            i2 = i;
        }
        if ((i & 48) == 0) {
            // The second callback uses bits 48 the same way: 32 if changed, 16 if not.
            i2 |= composer2.changedInstance(function02) ? 32 : 16;
        }
        // 19 masks bits 1, 2 and 16, and the result is 18 only when both callbacks are known
        // unchanged and bit 1 is clear; i = 0 with both callbacks unchanged gives 2 | 16 = 18,
        // letting Compose skip the body.
        if (composer2.shouldExecute((i2 & 19) != 18, i2 & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1676654993, i2, -1, "com.selrotec.ui.onboarding.PrivacyPolicyDialog (PrivacyPolicyDialog.kt:18)");
            }
            Object rememberedValue = composer2.rememberedValue();
            Composer.Companion companion = Composer.Companion;
            if (rememberedValue == companion.getEmpty()) {
                // The selected tab starts at 0 and, being remembered, survives recomposition.
                rememberedValue = SnapshotIntStateKt.mutableIntStateOf(0);
                composer2.updateRememberedValue(rememberedValue);
            }
            MutableIntState selectedTabIndex = (MutableIntState) rememberedValue;
            ScrollState rememberScrollState = ScrollKt.rememberScrollState(0, composer2, 0, 1);
            ScrollState rememberScrollState2 = ScrollKt.rememberScrollState(0, composer2, 0, 1);
            Object rememberedValue2 = composer2.rememberedValue();
            if (rememberedValue2 == companion.getEmpty()) {
                // The dismiss handler is made once and reused on later recompositions.
                rememberedValue2 = new DialogDismissLambda((byte) 0);
                composer2.updateRememberedValue(rememberedValue2);
            }
            // DialogProperties(false, false, false) turns off dismissal by back press and by
            // outside taps, and turns off the platform default width.
            AppUtils.safeDialog((Function0) rememberedValue2, new DialogProperties(false, false, false),
                    (kotlin.jvm.functions.Function2) ComposableLambdaKt.rememberComposableLambda(-1475919372, true,
                    new ComposeLambda(function0, function02, selectedTabIndex, rememberScrollState, rememberScrollState2, (byte) 2), composer2, 54), composer2, 3126);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer2.skipToGroupEnd();
        }
        ScopeUpdateScope endRestartGroup = composer2.endRestartGroup();
        if (endRestartGroup != null) {
            // The restart lambda captures both callbacks and the original flags i, not the
            // computed i2.
            endRestartGroup.updateScope(new ComposableRestartLambda(function0, function02, i, (byte) 29));
        }
    }
}
