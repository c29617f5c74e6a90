/*
 * One-argument function over a ContentDrawScope. invoke ignores its argument, passes the stored
 * scope to ContentDrawing.draw and returns Unit. The constructor used sets kind to 0 or 1, and
 * both kinds take the same drawing path.
 */
package unnamed;

import androidx.compose.ui.graphics.drawscope.ContentDrawScope;
import androidx.compose.ui.graphics.layer.GraphicsLayer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DrawContentAction implements Function1 {
    public final byte kind;
    public final ContentDrawScope contentScope;

    public DrawContentAction(GraphicsLayer graphicsLayer,
                             ContentDrawScope contentDrawScope) {

        this.contentScope = contentDrawScope;
        this.kind = (byte) 1;
    }

    public DrawContentAction(ContentDrawScope contentDrawScope) {

        this.contentScope = contentDrawScope;
        this.kind = (byte) 0;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0:
                ContentDrawing.draw(contentScope);
                return Unit.INSTANCE;
            default:
                ContentDrawing.draw(contentScope);
                return Unit.INSTANCE;
        }
    }
}
