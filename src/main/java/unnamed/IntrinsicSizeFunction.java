/*
 * Implements a no-argument function over MultiParagraphIntrinsics whose invoke never returns. Kind
 * 0 throws UnsupportedOperationException naming b and any other kind one naming a, so every call
 * fails and the held intrinsics are never read.
 */
package unnamed;

import androidx.compose.ui.text.MultiParagraphIntrinsics;

import kotlin.jvm.functions.Function0;

public final class IntrinsicSizeFunction implements Function0 {
    public final byte kind;
    public final MultiParagraphIntrinsics intrinsics;

    public IntrinsicSizeFunction(MultiParagraphIntrinsics intrinsics, byte kind) {
        this.kind = kind;
        this.intrinsics = intrinsics;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("library-internal: MultiParagraphIntrinsics.b");
            default:
                throw new UnsupportedOperationException("library-internal: MultiParagraphIntrinsics.a");
        }
    }
}
