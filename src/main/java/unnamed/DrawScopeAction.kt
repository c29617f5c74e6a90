/*
 * Wraps one drawing step as a function that Compose can run on a DrawScope.
 */
package unnamed

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer

class DrawScopeAction(
    val kind: Byte,
    val target: Any,
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        // Kind 0 treats target as a Bitmap and draws it at the origin; every other kind treats it
        // as a GraphicsLayer, so target must match kind or the cast fails.
        if (kind.toInt() == 0) scope.drawImage((target as Bitmap).asImageBitmap())
        else scope.drawLayer(target as GraphicsLayer)
    }
}
