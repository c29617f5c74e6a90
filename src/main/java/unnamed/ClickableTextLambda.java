/*
 * Holds the arguments of a text composable call so that a later invoke, given a Composer and an
 * integer, can use them. kind tells the two shapes apart. The first constructor sets kind 1 and
 * stores an on-click Function1 in extra, and the second sets kind 0 and stores an inline-content
 * Map there. Both constructors keep changed and changedDefault as given, next to the text,
 * modifier, style, layout callback, overflow, softWrap and maxLines.
 */
package unnamed;

import androidx.compose.foundation.text.BasicTextKt;
import androidx.compose.foundation.text.ClickableTextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.text.AnnotatedString;
import androidx.compose.ui.text.TextStyle;

import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ClickableTextLambda implements Function2 {
    public final byte kind;
    public final int changed;
    public final int changedDefault;
    /**
     * The type depends on kind: a Function1 when kind is 1 and a Map when kind is 0. invoke casts
     * it without a check, so the two must match.
     */
    public final Object extra;
    public final AnnotatedString text;
    public final TextStyle style;
    public final Function1 onTextLayout;
    public final Modifier modifier;
    public final int overflow;
    public final boolean softWrap;
    public final int maxLines;

    public ClickableTextLambda(AnnotatedString text, Modifier modifier, TextStyle style, boolean softWrap, int overflow, int maxLines, Function1 onTextLayout, Function1 onClick, int changed, int changedDefault) {
        this.kind = 1;
        this.text = text;
        this.modifier = modifier;
        this.style = style;
        this.softWrap = softWrap;
        this.overflow = overflow;
        this.maxLines = maxLines;
        this.onTextLayout = onTextLayout;
        this.extra = onClick;
        this.changed = changed;
        this.changedDefault = changedDefault;
    }

    public ClickableTextLambda(AnnotatedString text, Modifier modifier, TextStyle style, Function1 onTextLayout, int overflow, boolean softWrap, int maxLines, Map inlineContent, int changed, int changedDefault) {
        this.kind = 0;
        this.text = text;
        this.modifier = modifier;
        this.style = style;
        this.onTextLayout = onTextLayout;
        this.overflow = overflow;
        this.softWrap = softWrap;
        this.maxLines = maxLines;
        this.extra = inlineContent;
        this.changed = changed;
        this.changedDefault = changedDefault;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                {
                    Map inlineContent = (Map) this.extra;
                    Composer composer = (Composer) obj;
                    int intValue = (Integer) obj2;
                    throw new UnsupportedOperationException("library-internal: BasicTextKt.j");
                }
            default:
                {
                    Function1 onClick = (Function1) this.extra;
                    Composer composer = (Composer) obj;
                    int intValue = (Integer) obj2;
                    throw new UnsupportedOperationException("library-internal: ClickableTextKt.b");
                }
        }
    }
}
