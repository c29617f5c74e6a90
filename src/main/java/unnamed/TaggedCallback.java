/*
 * One-argument callback bound to a string tag and a wrapped callback, with the kind byte choosing
 * the behaviour. Kind 0 takes an image-load error state and passes the tag to the wrapped callback
 * if one is set; kind 1 adds the tag as a header to a SheetBuilder and then hands that builder to
 * the wrapped callback; any other kind throws UnsupportedOperationException.
 */
package unnamed;

import androidx.compose.foundation.text.KeyboardActionScope;
import androidx.compose.material3.SearchBarDefaults;

import coil.compose.AsyncImagePainter;

import com.selrotec.NativeDevelopmentOrderActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class TaggedCallback implements Function1 {
    public final byte kind;
    public final String tag;
    public final Function1 callback;

    public TaggedCallback(Function1 function1, String str, byte b) {
        this.kind = b;
        this.callback = function1;
        this.tag = str;
    }

    /**
     * Shortcut for kind 1, the sheet-header variant.
     */
    public TaggedCallback(String str, Function1 function1) {
        this.kind = (byte) 1;
        this.tag = str;
        this.callback = function1;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        byte b = this.kind;
        String str = this.tag;
        Function1 function1 = this.callback;
        switch (b) {
            case 0:
                ((AsyncImagePainter.State.Error) obj).getClass();
                if (function1 != null) {
                    function1.invoke(str);
                }
                return Unit.INSTANCE;
            case 1:
                SheetBuilder sheetBuilder = (SheetBuilder) obj;
                int i = NativeDevelopmentOrderActivity.DEFAULT_INDEX;
                sheetBuilder.getClass();
                SheetBuilder.addHeader(sheetBuilder, str);
                // Unlike kind 0, this branch has no null check, so kind 1 needs a non-null
                // callback.
                function1.invoke(sheetBuilder);
                return Unit.INSTANCE;
            default:
                throw new UnsupportedOperationException("library-internal: SearchBarDefaults.d");
        }
    }
}
