/*
 * A three-argument lambda holding a Compose LocaleList, where kind picks one of four branches,
 * each named after an AnnotatedStringKt routine.
 */
package unnamed;

import androidx.compose.ui.text.AnnotatedStringKt;
import androidx.compose.ui.text.intl.LocaleList;

import kotlin.jvm.functions.Function3;

public final class LocaleAnnotator implements Function3 {
    public final LocaleList localeList;
    public final byte kind;

    public LocaleAnnotator(LocaleList localeList, byte kind) {
        this.kind = kind;
        this.localeList = localeList;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // Values outside 0 to 2 all fall through to the last branch.
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("library-internal: AnnotatedStringKt.d");
            case 1:
                throw new UnsupportedOperationException("library-internal: AnnotatedStringKt.a");
            case 2:
                throw new UnsupportedOperationException("library-internal: AnnotatedStringKt.b");
            default:
                throw new UnsupportedOperationException("library-internal: AnnotatedStringKt.c");
        }
    }
}
