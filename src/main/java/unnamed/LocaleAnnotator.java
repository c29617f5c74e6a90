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
        switch (this.kind) {
            case 0:
                return AnnotatedStringKt.d(this.localeList, (String) obj, ((Number) obj2).intValue(), ((Number) obj3).intValue());
            case 1:
                return AnnotatedStringKt.a(this.localeList, (String) obj, ((Number) obj2).intValue(), ((Number) obj3).intValue());
            case 2:
                return AnnotatedStringKt.b(this.localeList, (String) obj, ((Number) obj2).intValue(), ((Number) obj3).intValue());
            default:
                return AnnotatedStringKt.c(this.localeList, (String) obj, ((Number) obj2).intValue(), ((Number) obj3).intValue());
        }
    }
}
