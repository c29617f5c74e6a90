package unnamed;

import androidx.compose.foundation.gestures.TransformableStateKt;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.foundation.text.TextFieldSizeKt;
import androidx.compose.foundation.text.input.internal.CoreTextFieldSemanticsModifierNode;
import androidx.compose.foundation.text.input.internal.TextFieldDecoratorModifierNode;
import androidx.compose.foundation.text.selection.SelectionManager;
import androidx.compose.foundation.text.selection.SelectionManager_androidKt;
import androidx.compose.foundation.text.selection.TextFieldSelectionManager;
import androidx.compose.foundation.text.selection.TextFieldSelectionManager_androidKt;
import androidx.compose.material3.AppBarKt;
import androidx.compose.material3.BottomAppBarScrollBehavior;
import androidx.compose.material3.SliderColors;
import androidx.compose.material3.SliderDefaults;
import androidx.compose.material3.SliderState;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.State;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.layout.Measurable;
import androidx.compose.ui.layout.MeasureScope;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.unit.Constraints;
import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.TextUnitKt;

import com.selrotec.NativeCreateFilmRollActivity;
import com.selrotec.NativeDevelopmentOrderActivity;
import com.selrotec.data.model.FilmModel;
import com.selrotec.util.UpdateManager$UpdateInfo;

import java.util.Calendar;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * Function3 holding one payload. Kind selects the callback, and the payload must have the type
 * that branch casts to or a ClassCastException follows.
 */
public final class ComposeLambdaAction implements Function3 {
    public final byte kind;
    public final Object payload;

    public ComposeLambdaAction(byte b, Object obj) {
        this.kind = b;
        this.payload = obj;
    }

    /**
     * Always builds kind 6, and only the status object is kept.
     */
    public ComposeLambdaAction(DataStatus dataStatus, StatusOwner statusOwner) {
        this.kind = (byte) 6;
        this.payload = dataStatus;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        byte b = this.kind;
        Object obj4 = this.payload;
        switch (b) {
            case 0:
                return AppBarKt.b((BottomAppBarScrollBehavior) obj4, (MeasureScope) obj, (Measurable) obj2, (Constraints) obj3);
            case 1:
                ChannelState channelState = (ChannelState) obj4;
                return new ScreenLambda(obj3, channelState, (PendingSelect) obj, (byte) 1);
            case 2:
                WakeInstance wakeInstance = (WakeInstance) obj4;
                Throwable th = (Throwable) obj;
                CoroutineContext context = (CoroutineContext) obj3;
                // Only the throwable is forwarded to the wake instance.
                wakeInstance.invoke(th);
                return Unit.INSTANCE;
            case 3:
                SliderColors sliderColors = (SliderColors) obj4;
                SliderState sliderState = (SliderState) obj;
                sliderState.getClass();
                Composer composer = (Composer) obj2;
                int intValue = ((Integer) obj3).intValue();
                // When the low change bits (mask 6) are zero, the caller did not know whether
                // sliderState changed. The composer is asked, and bit 4 (changed) or bit 2
                // (unchanged) is set. Bit 8 selects instance comparison instead of equality.
                if ((intValue & 6) == 0) {
                    intValue |= ((intValue & 8) == 0 ? composer.changed(sliderState) : composer.changedInstance(sliderState)) ? 4 : 2;
                }
                // Skips work only when the masked bits say nothing relevant changed and bit 1 does
                // not force execution. skipToGroupEnd keeps the composer's groups aligned in that
                // case.
                if (composer.shouldExecute((intValue & 19) != 18, intValue & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1709147158, intValue, -1, "com.selrotec.ui.filmroll.contactsheet.ContactSheetCropAdjustBar.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ContactSheetScreen.kt:1423)");
                    }
                    // The change bits for sliderState (mask 14) are passed on so the track can
                    // skip in the same way.
                    SliderDefaults.INSTANCE.Track_4EFweAY(sliderState, null, false, sliderColors, null, null, 0.0f, 0.0f, composer, SliderState.$stable | 100663296 | (intValue & 14), 246);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 4:
                return CoreTextFieldSemanticsModifierNode.c((CoreTextFieldSemanticsModifierNode) obj4, (Integer) obj, (Integer) obj2, (Boolean) obj3);
            case 5:
                Function2 function2 = (Function2) obj4;
                RowScope rowScope = (RowScope) obj;
                rowScope.getClass();
                Composer composer2 = (Composer) obj2;
                int intValue2 = ((Integer) obj3).intValue();
                if (composer2.shouldExecute((intValue2 & 17) != 16, intValue2 & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(2066366865, intValue2, -1, "com.selrotec.ui.filmroll.IntroHeroCoverApplyCapsule.<anonymous> (IntroHeroComponents.kt:220)");
                    }
                    TextKt.Text_Nvy7gAk("使用该封面", null, 0L, null, TextUnitKt.getSp(11), null, FontWeight.Companion.getSemiBold(), null, 0L, null, null, 0L, 0, false, 1, 0, null, null, composer2, 1597440, 24576, 245678);
                    // Both branches open and close a replace group with distinct keys, so
                    // switching the trailing content on or off keeps the slot table consistent.
                    if (function2 != null) {
                        composer2.startReplaceGroup(-630793157);
                        // A 6 dp spacer separates the label from the trailing content, and it
                        // appears only when that content exists.
                        SpacerKt.Spacer(SizeKt.width_3ABfNKs(Modifier.Companion, Dp.constructor_impl(6.0f)), composer2, 6);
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
                DataStatus dataStatus = (DataStatus) obj4;
                Throwable th2 = (Throwable) obj;
                Unit unit = (Unit) obj2;
                CoroutineContext context2 = (CoroutineContext) obj3;
                // Clears the owner field before release(null) runs. The throwable and context are
                // not used.
                DataStatus.OWNER_FIELD.set(dataStatus, null);
                dataStatus.release(null);
                return Unit.INSTANCE;
            case 7:
                FilmRollViewModel filmRollViewModel = (FilmRollViewModel) obj4;
                String str = (String) obj;
                String str2 = (String) obj2;
                String str3 = (String) obj3;
                // Both the view model and the second string must be non-null. The work runs in the
                // view model's scope, and this call returns without waiting for it.
                str2.getClass();
                filmRollViewModel.getClass();
                CoroutineBuilders.async(SelrotecHelpers.viewModelScope(filmRollViewModel), null, null, new FilmRollTask(filmRollViewModel, str, str2, null, (byte) 1), 3);
                return Unit.INSTANCE;
            case 8:
                NativeCreateFilmRollActivity nativeCreateFilmRollActivity = (NativeCreateFilmRollActivity) obj4;
                FilmModel filmModel = (FilmModel) obj;
                String str4 = (String) obj2;
                String str5 = (String) obj3;
                int i2 = NativeCreateFilmRollActivity.ZERO_CODE;
                filmModel.getClass();
                String str6 = (String) nativeCreateFilmRollActivity.rollId.getValue();
                // Edits only in edit mode with a known roll id. Otherwise, including edit mode
                // without an id, the confirm screen opens.
                if (nativeCreateFilmRollActivity.isEditMode() && str6 != null) {
                    FilmRollViewModel filmRollViewModel2 = (FilmRollViewModel) nativeCreateFilmRollActivity.viewModel.getValue();
                    CoroutineBuilders.async(SelrotecHelpers.viewModelScope(filmRollViewModel2), null, null, new FilmRollEditTask(filmRollViewModel2, str6, str4, filmModel, null), 3);
                    // Finishes as soon as the edit task is launched, without waiting for it to
                    // complete.
                    nativeCreateFilmRollActivity.slideOutAndFinish();
                } else {
                    NativeCreateFilmRollActivity.startConfirmActivity(nativeCreateFilmRollActivity, filmModel);
                }
                return Unit.INSTANCE;
            case 9:
                NativeDevelopmentOrderActivity nativeDevelopmentOrderActivity = (NativeDevelopmentOrderActivity) obj4;
                int intValue3 = ((Integer) obj).intValue();
                int intValue4 = ((Integer) obj2).intValue();
                int intValue5 = ((Integer) obj3).intValue();
                int i3 = NativeDevelopmentOrderActivity.DEFAULT_INDEX;
                Calendar calendar = Calendar.getInstance();
                // Calendar months are zero-based, so the month argument is expected in 0..11. The
                // time is set to local midnight.
                calendar.set(intValue3, intValue4, intValue5, 0, 0, 0);
                // Field 14 is Calendar.MILLISECOND. Clearing it makes the stored value exactly
                // midnight instead of carrying over the current milliseconds.
                calendar.set(14, 0);
                // Stored before refreshForm so the refreshed form shows the new date.
                nativeDevelopmentOrderActivity.scheduledDate = calendar.getTimeInMillis();
                nativeDevelopmentOrderActivity.refreshForm();
                return Unit.INSTANCE;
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
                    // Label text comes from the payload string.
                    TextKt.Text_Nvy7gAk(str7, null, 0L, null, 0L, null, FontWeight.Companion.getMedium(), null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer3, 1572864, 0, 262078);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer3.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 11:
                return SelectionManager_androidKt.d((SelectionManager) obj4, (Modifier) obj, (Composer) obj2, (Integer) obj3);
            case 12:
                Disposable2 disposable2 = (Disposable2) obj4;
                Throwable th3 = (Throwable) obj;
                Unit unit2 = (Unit) obj2;
                CoroutineContext coroutineContext = (CoroutineContext) obj3;
                // Disposes regardless of whether a throwable was passed.
                disposable2.dispose();
                return Unit.INSTANCE;
            case 13:
                return TextFieldDecoratorModifierNode.h((TextFieldDecoratorModifierNode) obj4, (Integer) obj, (Integer) obj2, (Boolean) obj3);
            case 14:
                return TextFieldSelectionManager_androidKt.c((TextFieldSelectionManager) obj4, (Modifier) obj, (Composer) obj2, (Integer) obj3);
            case 15:
                return TextFieldSizeKt.a((TextStyle) obj4, (Modifier) obj, (Composer) obj2, (Integer) obj3);
            case 16:
                return TransformableStateKt.a((State) obj4, (Float) obj, (Offset) obj2, (Float) obj3);
            default:
                // Default branch, reached for kind 17 and every other unlisted kind.
                UpdateManager$UpdateInfo updateManager$UpdateInfo = (UpdateManager$UpdateInfo) obj4;
                RowScope rowScope3 = (RowScope) obj;
                rowScope3.getClass();
                Composer composer4 = (Composer) obj2;
                int intValue7 = ((Integer) obj3).intValue();
                if (composer4.shouldExecute((intValue7 & 17) != 16, intValue7 & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1182633034, intValue7, -1, "com.selrotec.ui.components.UpdateDialog.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (UpdateDialog.kt:246)");
                    }
                    // The label depends on whether the update is forced.
                    TextKt.Text_Nvy7gAk(updateManager$UpdateInfo.isForceUpdate() ? "立即更新" : "马上升级", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer4, 0, 0, 262142);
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
