/*
 * One Function3 class stands in for many lambdas, with the kind byte choosing the body and payload
 * holding the one captured value. Several kinds are composable content lambdas called as (scope,
 * Composer, changed flags). They read the Compose changed bitmask to decide whether to emit
 * content or call skipToGroupEnd to reuse the last output. Kind 9 is instead a plain callback
 * taking three Integers, and the other kinds throw UnsupportedOperationException.
 */
package unnamed;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.material3.SliderColors;
import androidx.compose.material3.SliderState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.text.font.FontWeight;

import com.selrotec.NativeDevelopmentOrderActivity;
import com.selrotec.util.UpdateManager;

import java.util.Calendar;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ComposeLambdaAction implements Function3 {
    public final byte kind;
    public final Object payload;

    public ComposeLambdaAction(byte b, Object obj) {
        this.kind = b;
        this.payload = obj;
    }

    /**
     * The kind is fixed at 6, and only the first argument becomes the payload.
     */
    public ComposeLambdaAction(Object dataStatus, Object statusOwner) {
        this.kind = (byte) 6;
        this.payload = dataStatus;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        byte b = this.kind;
        Object obj4 = this.payload;
        switch (b) {
            case 0:
                throw new UnsupportedOperationException("library-internal: AppBarKt.b");
            case 1:
                throw new UnsupportedOperationException("library-internal: select clause registration (kotlinx.coroutines.selects)");
            case 2:
                throw new UnsupportedOperationException("library-internal: cancellation handler (kotlinx.coroutines)");
            // Payload is the slider colors and the first argument is the slider state. This draws
            // the slider track for the crop-adjust bar.
            case 3:
                SliderColors sliderColors = (SliderColors) obj4;
                SliderState sliderState = (SliderState) obj;
                sliderState.getClass();
                Composer composer = (Composer) obj2;
                int intValue = ((Integer) obj3).intValue();
                // When bits 1–2 are zero the caller gave no change info for the state, so it is
                // worked out here: changed() when bit 8 is clear, changedInstance() when it is
                // set. A change sets 4 and no change sets 2.
                if ((intValue & 6) == 0) {
                    intValue |= ((intValue & 8) == 0 ? composer.changed(sliderState) : composer.changedInstance(sliderState)) ? 4 : 2;
                }
                // Run if (flags & 19) != 18, or if bit 1 forces it. For example, flags 18 give 18
                // and skip, while flags 20 give 16 and run.
                if (composer.shouldExecute((intValue & 19) != 18, intValue & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1709147158, intValue, -1, "com.selrotec.ui.filmroll.contactsheet.ContactSheetCropAdjustBar.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ContactSheetScreen.kt:1423)");
                    }
                    // The final 0 passes empty change flags to the track.
                    ComposeJavaBridge.sliderTrack(sliderState, sliderColors, composer, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    // When skipping, the previously emitted track is kept as it is.
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 4:
                throw new UnsupportedOperationException("library-internal: CoreTextFieldSemanticsModifierNode.c");
            // Payload is optional trailing content shown after a fixed semibold 11sp label.
            case 5:
                Function2 function2 = (Function2) obj4;
                RowScope rowScope = (RowScope) obj;
                rowScope.getClass();
                Composer composer2 = (Composer) obj2;
                int intValue2 = ((Integer) obj3).intValue();
                // The row scope is not tracked, so only bit 16 and the force bit 1 decide whether
                // to skip.
                if (composer2.shouldExecute((intValue2 & 17) != 16, intValue2 & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(2066366865, intValue2, -1, "com.selrotec.ui.filmroll.IntroHeroCoverApplyCapsule.<anonymous> (IntroHeroComponents.kt:220)");
                    }
                    ComposeJavaBridge.text("使用该封面", 11.0f, FontWeight.Companion.getSemiBold(), 1, composer2, 0);
                    // The two branches use different replace-group keys, so Compose treats
                    // content-present and content-absent as separate groups. The else branch opens
                    // an empty group to keep the group structure matched.
                    if (function2 != null) {
                        composer2.startReplaceGroup(-630793157);
                        ComposeJavaBridge.horizontalSpacer(6.0f, composer2, 0);
                        function2.invoke(composer2, 0);
                        composer2.endReplaceGroup();
                    } else {
                        composer2.startReplaceGroup(-630710511);
                        composer2.endReplaceGroup();
                    }
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 6:
                throw new UnsupportedOperationException("library-internal: MutexImpl onCancellation (kotlinx.coroutines.sync)");
            case 7:
            case 8:
                // No caller builds these kinds; the roll edit and confirm steps run in
                // NativeCreateFilmRollActivity itself.
                throw new UnsupportedOperationException("ComposeLambdaAction kind " + b + " is not built by any caller");
            // Arguments are year, month and day as Integers. Calendar's month field is zero-based,
            // and the value is passed through as received.
            case 9:
                NativeDevelopmentOrderActivity nativeDevelopmentOrderActivity = (NativeDevelopmentOrderActivity) obj4;
                int intValue3 = ((Integer) obj).intValue();
                int intValue4 = ((Integer) obj2).intValue();
                int intValue5 = ((Integer) obj3).intValue();
                int i3 = NativeDevelopmentOrderActivity.DEFAULT_INDEX;
                // getInstance uses the default time zone, so the stored millis mark local midnight
                // of the chosen day.
                Calendar calendar = Calendar.getInstance();
                calendar.set(intValue3, intValue4, intValue5, 0, 0, 0);
                // Field 14 is Calendar.MILLISECOND. Zeroing it matters because getInstance carries
                // the current milliseconds, which set(y,m,d,h,m,s) leaves untouched.
                calendar.set(14, 0);
                // The timestamp goes into the activity field before refreshForm, so the redraw
                // sees the new date.
                nativeDevelopmentOrderActivity.scheduledDate = calendar.getTimeInMillis();
                nativeDevelopmentOrderActivity.refreshForm();
                return Unit.INSTANCE;
            // Payload is the button label string, drawn medium-weight. The 0.0f size and 0 are the
            // same values the update-dialog branch passes.
            case 10:
                String str7 = (String) obj4;
                RowScope rowScope2 = (RowScope) obj;
                rowScope2.getClass();
                Composer composer3 = (Composer) obj2;
                int intValue6 = ((Integer) obj3).intValue();
                if (composer3.shouldExecute((intValue6 & 17) != 16, intValue6 & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1176971969, intValue6, -1, "com.selrotec.ui.filmroll.OrderReceiptPreviewFooterButton.<anonymous> (OrderReceiptPreviewSheet.kt:117)");
                    }
                    ComposeJavaBridge.text(str7, 0.0f, FontWeight.Companion.getMedium(), 0, composer3, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer3.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 11:
                throw new UnsupportedOperationException("library-internal: SelectionManager_androidKt.d");
            case 12:
                throw new UnsupportedOperationException("library-internal: DisposeOnCancel (kotlinx.coroutines)");
            case 13:
                throw new UnsupportedOperationException("library-internal: TextFieldDecoratorModifierNode.h");
            case 14:
                throw new UnsupportedOperationException("library-internal: TextFieldSelectionManager_androidKt.c");
            case 15:
                throw new UnsupportedOperationException("library-internal: TextFieldSizeKt.a");
            case 16:
                throw new UnsupportedOperationException("library-internal: TransformableStateKt.a");
            // Every kind not matched above lands here, including any value of 17 or more. The
            // payload is the update info, and the label text depends on whether the update is
            // forced.
            default:
                UpdateManager.UpdateInfo updateManager$UpdateInfo = (UpdateManager.UpdateInfo) obj4;
                RowScope rowScope3 = (RowScope) obj;
                rowScope3.getClass();
                Composer composer4 = (Composer) obj2;
                int intValue7 = ((Integer) obj3).intValue();
                if (composer4.shouldExecute((intValue7 & 17) != 16, intValue7 & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1182633034, intValue7, -1, "com.selrotec.ui.components.UpdateDialog.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (UpdateDialog.kt:246)");
                    }
                    ComposeJavaBridge.text(updateManager$UpdateInfo.isForceUpdate() ? "立即更新" : "马上升级", 0.0f, null, 0, composer4, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer4.skipToGroupEnd();
                }
                return Unit.INSTANCE;
        }
    }
}
