/*
 * Packs many one-argument functions into one class, and kind, fixed at construction, selects which
 * body invoke runs on its argument. Kinds 0 to 2 read a FileListEntry's file: a name cut to 48
 * characters, whether it is not a directory, or its fs_id. Kinds 3 to 7 pass the argument to the
 * imported data-layer formatting and sorting helpers. Kind 8 renders a Pair as text, and the
 * remaining kinds forward to Compose helper functions.
 */
package unnamed;

import android.content.Context;

import androidx.compose.foundation.BorderKt;
import androidx.compose.foundation.draganddrop.CacheDrawScopeDragShadowCallback;
import androidx.compose.foundation.gestures.BringIntoViewSpec_androidKt;
import androidx.compose.foundation.text.BasicSecureTextFieldKt;
import androidx.compose.foundation.text.BasicSecureTextField_androidKt;
import androidx.compose.foundation.text.BasicTextFieldKt;
import androidx.compose.foundation.text.BasicTextKt;
import androidx.compose.material3.BottomAppBarState;
import androidx.compose.material3.BottomSheetScaffoldKt;
import androidx.compose.material3.ButtonKt;
import androidx.compose.material3.ChipKt;
import androidx.compose.material3.SheetValue;
import androidx.compose.material3.carousel.CarouselKt;
import androidx.compose.material3.carousel.CarouselPagerState;
import androidx.compose.material3.carousel.CarouselState;
import androidx.compose.material3.internal.ChildParentSemanticsKt;
import androidx.compose.material3.internal.ChildSemanticsNode;
import androidx.compose.runtime.CompositionLocalAccessorScope;
import androidx.compose.ui.graphics.drawscope.ContentDrawScope;
import androidx.compose.ui.layout.Placeable;
import androidx.compose.ui.node.TraversableNode;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;
import androidx.compose.ui.text.TextLayoutResult;

import com.selrotec.data.remote.baidu.BaiduNetdiskService;
import com.selrotec.data.remote.coil.BaiduImageFetcher;

import java.util.List;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class LambdaDispatcher implements Function1 {
    // Selects which lambda body this instance runs.
    public final byte kind;

    public LambdaDispatcher(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            // Kinds 0 to 2 expect the same FileListEntry argument and differ only in which
            // property of its file they return.
            case 0:
                {
                    FileListEntry entry = (FileListEntry) obj;
                    // StringsKt.take returns at most the first 48 characters, so a 60-character
                    // name is cut to 48 and a shorter name is returned whole.
                    return StringsKt.take(entry.file.getServer_filename(), 48);
                }
            case 1:
                {
                    FileListEntry entry = (FileListEntry) obj;
                    // Returns the negation of isDirectory, so files map to true and directories to
                    // false.
                    return !entry.file.isDirectory();
                }
            case 2:
                {
                    FileListEntry entry = (FileListEntry) obj;
                    return entry.file.getFs_id();
                }
            case 3:
                return BaiduImageFetcher.formatByte((Byte) obj);
            case 4:
                return BaiduNetdiskService.formatFsId((Long) obj);
            case 5:
                return BaiduNetdiskService.formatPath((String) obj);
            case 6:
                return BaiduNetdiskService.sortKey((Triple) obj);
            case 7:
                return BaiduNetdiskService.formatId((Long) obj);
            case 8:
                {
                    Pair pair = (Pair) obj;
                    String key = (String) pair.component1();
                    Object value = pair.component2();
                    // Formats as key=value, so Pair("size", 3) gives size=3. A null value is
                    // written as the text null.
                    return key + "=" + String.valueOf(value == null ? "null" : value);
                }
            case 9:
                return BasicSecureTextFieldKt.b((SemanticsPropertyReceiver) obj);
            case 10:
                return BasicSecureTextField_androidKt.b((Context) obj);
            case 11:
                return BasicTextFieldKt.w((TextLayoutResult) obj);
            case 12:
                return BasicTextFieldKt.n((TextLayoutResult) obj);
            case 13:
                return BasicTextFieldKt.b((TextLayoutResult) obj);
            case 14:
                return BasicTextFieldKt.s((TextLayoutResult) obj);
            case 15:
                return BasicTextKt.d((Long) obj);
            case 16:
                return BorderKt.b((ContentDrawScope) obj);
            case 17:
                return BottomAppBarState.Companion.b((List) obj);
            case 18:
                return BottomSheetScaffoldKt.g((SheetValue) obj);
            case 19:
                return BringIntoViewSpec_androidKt.a((CompositionLocalAccessorScope) obj);
            case 20:
                return ButtonKt.f((SemanticsPropertyReceiver) obj);
            case 21:
                return CacheDrawScopeDragShadowCallback.a((ContentDrawScope) obj);
            case 22:
                return CarouselKt.h((SemanticsPropertyReceiver) obj);
            case 23:
                return CarouselKt.k((SemanticsPropertyReceiver) obj);
            case 24:
                return CarouselKt.f((Placeable.PlacementScope) obj);
            case 25:
                return CarouselPagerState.h((List) obj);
            case 26:
                return CarouselState.a((List) obj);
            case 27:
                return ChildParentSemanticsKt.a((SemanticsPropertyReceiver) obj);
            case 28:
                return ChildSemanticsNode.b((TraversableNode) obj);
            // Every kind not listed above, including 29 and negative byte values, falls through to
            // ChipKt.f.
            default:
                return ChipKt.f((SemanticsPropertyReceiver) obj);
        }
    }
}
