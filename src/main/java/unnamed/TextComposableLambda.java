/*
 * Captures the arguments of a text composable call behind a byte selector as one Function2: text,
 * modifier, style, layout callback, overflow, wrapping, line limits, an extra object and two flag
 * ints. invoke unboxes its second argument, then switches, and both branches throw
 * UnsupportedOperationException.
 */
package unnamed;

import androidx.compose.foundation.text.BasicTextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.ColorProducer;
import androidx.compose.ui.text.AnnotatedString;
import androidx.compose.ui.text.TextStyle;

import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class TextComposableLambda implements Function2
{
    /**
     * Only 0 has its own case; any other value reaches the default.
     */
    public final byte kind;
    public final CharSequence text;
    public final Modifier modifier;
    public final TextStyle style;
    public final Function1 onTextLayout;
    public final int overflow;
    public final boolean softWrap;
    public final int maxLines;
    public final int minLines;
    public final Object placeholder;
    public final int dirtyFlags;
    public final int dirtyFlags2;

    /**
     * Values are stored as given: nothing is checked for null, and minLines is not checked against
     * maxLines.
     */
    public TextComposableLambda(final CharSequence text, final Modifier modifier, final TextStyle style, final Function1 onTextLayout, final int overflow, final boolean softWrap, final int maxLines, final int minLines, final Object placeholder, final int dirtyFlags, final int dirtyFlags2, final byte kind) {
        this.kind = kind;
        this.text = text;
        this.modifier = modifier;
        this.style = style;
        this.onTextLayout = onTextLayout;
        this.overflow = overflow;
        this.softWrap = softWrap;
        this.maxLines = maxLines;
        this.minLines = minLines;
        this.placeholder = placeholder;
        this.dirtyFlags = dirtyFlags;
        this.dirtyFlags2 = dirtyFlags2;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        // A null or non-Integer second argument throws here, before the switch.
        final int intValue = (int)o2;
        switch (this.kind) {
            default: {
                throw new UnsupportedOperationException("library-internal: BasicTextKt.b");
            }
            case 0: {
                throw new UnsupportedOperationException("library-internal: BasicTextKt.q");
            }
        }
    }
}
