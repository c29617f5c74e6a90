package unnamed;

import android.widget.Toast;

import com.selrotec.NativeHomeActivity;
import com.selrotec.data.model.Photo;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * One Function3 shared by several home-screen callbacks. Kind 0 adds photos, kind 1 updates one
 * photo, and every other kind shows the import-result toast.
 */
public final class HomeActivityAction implements Function3 {
    public final byte kind;
    public final NativeHomeActivity activity;

    public HomeActivityAction(NativeHomeActivity nativeHomeActivity, byte b) {
        this.kind = b;
        this.activity = nativeHomeActivity;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        String str;
        int intValue;
        byte b = this.kind;
        NativeHomeActivity nativeHomeActivity = this.activity;
        switch (b) {
            case 0:
                str = (String) obj;
                List list = (List) obj2;
                intValue = ((Integer) obj3).intValue();
                int i = NativeHomeActivity.DEFAULT_CODE;
                // These getClass calls throw NullPointerException on a null id or list before the
                // view model sees them.
                str.getClass();
                list.getClass();
                // The argument order differs between the two branches: addPhotos takes the count
                // first, while updatePhoto takes it last.
                // Only kind 2 is built (GalleryPickerResultHandler); this version's view model has no
                // getViewModel().addPhotos(intValue, str, list).
                throw new UnsupportedOperationException("not built by any caller: HomeActivityAction");
            case 1:
                str = (String) obj;
                Photo photo = (Photo) obj2;
                intValue = ((Integer) obj3).intValue();
                int i2 = NativeHomeActivity.DEFAULT_CODE;
                str.getClass();
                photo.getClass();
                // Only kind 2 is built (GalleryPickerResultHandler); this version's view model has no
                // getViewModel().updatePhoto(str, photo, intValue).
                throw new UnsupportedOperationException("not built by any caller: HomeActivityAction");
            default:
                // All three arguments must be Integers here. The duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(nativeHomeActivity, NativeHomeActivity.formatImportResultMessage(((Integer) obj).intValue(), ((Integer) obj2).intValue(), ((Integer) obj3).intValue()), 0).show();
                return Unit.INSTANCE;
        }
    }
}
