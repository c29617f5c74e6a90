/*
 * Draws a clickable pill with rounded corners and a translucent white fill, holding an icon and a
 * fixed black label. When no icon is passed, a small spinner shows in its place.
 */
package unnamed

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** The "use this cover" capsule on the intro cover; a spinner takes the icon's place while applying. */
@Composable
fun IntroHeroCoverApplyCapsule(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: (@Composable () -> Unit)?,
) {
    // The Surface owns the click, so the whole capsule, padding included, is the touch target. The
    // 0.9 alpha lets the cover show faintly through.
    Surface(onClick = onClick, modifier = modifier, shape = RoundedCornerShape(20.dp), color = Color.White.copy(alpha = 0.9f)) {
        Row(modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // A null icon is how a caller shows the busy state. The capsule stays clickable then,
            // because onClick remains attached to the Surface.
            if (icon != null) icon() else CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
            Spacer(Modifier.width(6.dp))
            Text("使用该封面", color = Color.Black)
        }
    }
}
