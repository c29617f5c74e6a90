/*
 * One Function1 class stands in for many callbacks, each tied to a single MutableState, with the
 * kind byte fixed at construction choosing the body. The image, camera and film kinds write their
 * argument, or a value derived from it, into the state. Kind 9 instead reads the state to return a
 * view. The remaining kinds throw UnsupportedOperationException, and any kind of 11 or more takes
 * the default branch.
 */
package unnamed;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import coil.compose.AsyncImagePainter;

import com.selrotec.data.model.CameraModelDto;
import com.selrotec.data.model.FilmModel;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class StateSetterAction implements Function1 {
    public final byte kind;
    public final MutableState state;

    public StateSetterAction(MutableState mutableState, byte b) {
        this.kind = b;
        this.state = mutableState;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        byte b = this.kind;
        MutableState mutableState = this.state;
        switch (b) {
            case 0:
                throw new UnsupportedOperationException("library-internal: AndroidTextContextMenuToolbarProvider_androidKt.d");
            case 1:
                throw new UnsupportedOperationException("library-internal: BasicTextContextMenuProviderKt.b");
            case 2:
                throw new UnsupportedOperationException("library-internal: BasicTextKt.a");
            case 3:
                throw new UnsupportedOperationException("library-internal: BasicTextKt.n");
            case 4:
                throw new UnsupportedOperationException("library-internal: DateInputKt.c");
            case 5:
                // Called with a successful image load, this stores the image's width/height ratio.
                AsyncImagePainter.State.Success success = (AsyncImagePainter.State.Success) obj;
                success.getClass();
                int intrinsicWidth = success.getResult().getDrawable().getIntrinsicWidth();
                int intrinsicHeight = success.getResult().getDrawable().getIntrinsicHeight();
                // Drawables without an intrinsic size report -1, so the state keeps its old ratio
                // unless both sides are positive.
                if (intrinsicWidth > 0 && intrinsicHeight > 0) {
                    // The cast to float avoids integer division. For example, 1200×800 gives 1.5
                    // rather than 1.
                    float f = (float) intrinsicWidth / intrinsicHeight;
                    mutableState.setValue(Float.valueOf(f));
                }
                return Unit.INSTANCE;
            case 6:
                // Kinds 6, 7 and 8 store the picked item as given, and getClass throws
                // NullPointerException on a null argument.
                CameraModelDto cameraModelDto = (CameraModelDto) obj;
                cameraModelDto.getClass();
                mutableState.setValue(cameraModelDto);
                return Unit.INSTANCE;
            case 7:
                FilmModel filmModel = (FilmModel) obj;
                filmModel.getClass();
                mutableState.setValue(filmModel);
                return Unit.INSTANCE;
            case 8:
                FilmModel filmModel2 = (FilmModel) obj;
                filmModel2.getClass();
                mutableState.setValue(filmModel2);
                return Unit.INSTANCE;
            // The Context argument is only null-checked. The result comes from the view held in
            // the state.
            case 9:
                ((Context) obj).getClass();
                FilmPickerView filmPickerView = (FilmPickerView) mutableState.getValue();
                HeaderContainer topBar = filmPickerView != null ? filmPickerView.getTopBar() : null;
                // A null result covers both cases, an empty state or a view whose top bar is not
                // created yet. Each case is reported before the null is returned.
                if (topBar == null) {
                    Logger2.reportMissing("打开新卷页顶栏实例尚未创建");
                }
                return topBar;
            case 10:
                throw new UnsupportedOperationException("library-internal: PlatformDefaultTextContextMenuProviders_androidKt.b");
            default:
                throw new UnsupportedOperationException("library-internal: SelectionContainerKt.f");
        }
    }
}
