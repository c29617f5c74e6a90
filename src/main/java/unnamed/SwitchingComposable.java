/*
 * Packs the arguments of one of four composables into shared generic slots and draws that
 * composable when Compose calls it with a Composer and an Integer. Each constructor sets `kind` (0
 * to 3) and fills the slots in its own order. For example, kind 0 puts `onDebugInfo` in `thirdArg`
 * and `imageUrl` in `fourthArg`, and `invoke` reads them back from those same slots. Kind 0 draws
 * the camera intro bottom sheet and kind 1 the film roll intro screen; both return Unit and ignore
 * the second argument. Kind 2 calls an IconButton function and kind 3 a range Slider function.
 * Both pass the stored flags plus the unboxed second argument and return what the callee returns.
 */
package unnamed;

import androidx.compose.foundation.BorderStroke;
import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.material3.IconButtonColors;
import androidx.compose.material3.IconButtonKt;
import androidx.compose.material3.RangeSliderState;
import androidx.compose.material3.SliderKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shape;

import com.selrotec.data.local.entity.FilmRollEntity;
import com.selrotec.data.model.CameraModelDto;

import java.util.List;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function5;

public final class SwitchingComposable implements Function2 {
    public final byte kind;
    public final Object firstArg;
    public final Object secondArg;
    /**
     * Holds `isFavorite` for kind 0, `weakPressEvent` for kind 1, and `enabled` for kinds 2 and 3.
     */
    public final boolean enabled;
    public final Object thirdArg;
    public final Object fourthArg;
    public final Object fifthArg;
    public final Object sixthArg;
    /**
     * Typed as the Function base, since the slot holds a Function2 for kinds 0 and 2, a Function1
     * for kind 1 and a Function3 for kind 3.
     */
    public final Function seventhArg;
    public final int changedFlags;

    public SwitchingComposable(
            CameraModelDto camera,
            Function0 onAdvancedInfo,
            boolean isFavorite,
            String imageUrl,
            Function0 onDebugInfo,
            String introText,
            Function2 onToggleFavorite,
            String sampleImageUrl,
            int changedFlags
    ) {
        // `thirdArg` and `fourthArg` are filled out of parameter order here, and case 0 in
        // `invoke` reads them with the same swap.
        kind = 0;
        firstArg = camera;
        secondArg = onAdvancedInfo;
        enabled = isFavorite;
        fourthArg = imageUrl;
        thirdArg = onDebugInfo;
        fifthArg = introText;
        seventhArg = onToggleFavorite;
        sixthArg = sampleImageUrl;
        this.changedFlags = changedFlags;
    }

    public SwitchingComposable(
            FilmRollEntity film,
            List photos,
            Function0 onAddPhoto,
            Function5 onEditHero,
            List positions,
            boolean weakPressEvent,
            Function0 onOpenGallery,
            Function1 onPhotoClick,
            int changedFlags
    ) {
        // The photos list goes to `fourthArg` and the hero editor to `fifthArg`; case 1 reads them
        // back in this order when calling the intro screen.
        kind = 1;
        firstArg = film;
        fourthArg = photos;
        secondArg = onAddPhoto;
        fifthArg = onEditHero;
        sixthArg = positions;
        enabled = weakPressEvent;
        thirdArg = onOpenGallery;
        seventhArg = onPhotoClick;
        this.changedFlags = changedFlags;
    }

    public SwitchingComposable(
            Function0 onClick,
            Modifier modifier,
            boolean enabled,
            Shape shape,
            IconButtonColors colors,
            BorderStroke border,
            MutableInteractionSource interactionSource,
            Function2 content,
            int changedFlags
    ) {
        kind = 2;
        secondArg = onClick;
        firstArg = modifier;
        this.enabled = enabled;
        thirdArg = shape;
        fourthArg = colors;
        fifthArg = border;
        sixthArg = interactionSource;
        seventhArg = content;
        this.changedFlags = changedFlags;
    }

    public SwitchingComposable(
            Modifier modifier,
            RangeSliderState sliderState,
            boolean enabled,
            MutableInteractionSource interactionSourceStart,
            MutableInteractionSource interactionSourceEnd,
            Function3 startThumb,
            Function3 endThumb,
            Function3 track,
            int changedFlags
    ) {
        kind = 3;
        firstArg = modifier;
        secondArg = sliderState;
        this.enabled = enabled;
        thirdArg = interactionSourceStart;
        fourthArg = interactionSourceEnd;
        fifthArg = startThumb;
        sixthArg = endThumb;
        seventhArg = track;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composer, Object changedDefault) {
        // Each constructor sets `kind` to 0, 1, 2 or 3, so the default branch serves only kind 3.
        switch (kind) {
            case 0:
                // The stored flags get their lowest bit set before `updateChangedFlags`; the
                // second argument to `invoke` is not used here.
                CameraIntroSheetKt.CameraIntroBottomSheet(
                        (CameraModelDto) firstArg,
                        (Function0) secondArg,
                        enabled,
                        (String) fourthArg,
                        (Function0) thirdArg,
                        (String) fifthArg,
                        (Function2) seventhArg,
                        (String) sixthArg,
                        (Composer) composer,
                        RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1));
                return Unit.INSTANCE;
            case 1:
                FilmRollIntroScreenKt.FilmRollIntroScreen(
                        (FilmRollEntity) firstArg,
                        (List) fourthArg,
                        (Function0) secondArg,
                        (Function5) fifthArg,
                        (List) sixthArg,
                        enabled,
                        (Function0) thirdArg,
                        (Function1) seventhArg,
                        (Composer) composer,
                        RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1));
                return Unit.INSTANCE;
            case 2:
                // The second argument must be an Integer; a null value or any other type fails on
                // unboxing before the button is called.
                return IconButtonKt.q(
                        (Function0) secondArg,
                        (Modifier) firstArg,
                        enabled,
                        (Shape) thirdArg,
                        (IconButtonColors) fourthArg,
                        (BorderStroke) fifthArg,
                        (MutableInteractionSource) sixthArg,
                        (Function2) seventhArg,
                        changedFlags,
                        (Composer) composer,
                        ((Integer) changedDefault).intValue());
            default:
                return SliderKt.d(
                        (Modifier) firstArg,
                        (RangeSliderState) secondArg,
                        enabled,
                        (MutableInteractionSource) thirdArg,
                        (MutableInteractionSource) fourthArg,
                        (Function3) fifthArg,
                        (Function3) sixthArg,
                        (Function3) seventhArg,
                        changedFlags,
                        (Composer) composer,
                        ((Integer) changedDefault).intValue());
        }
    }
}
