/*
 * Shows a half-transparent black overlay over the whole screen with a white rounded card in its
 * centre. The card holds a title, the roll's name, the service QR image, and a close button and a
 * save button. Both the tap on the backdrop and the close button call DevOrderAction with kind 18,
 * and the save button calls it with kind 11. The composable is stored as a lambda, and invoke
 * passes the Composer and change flags straight to it.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrotec.NativeDevelopmentOrderActivity
import com.selrotec.R
import com.selrotec.data.local.entity.FilmRollEntity

/**
 * The development form's service overlay for a roll: the service QR code, a button that saves it
 * to the album and one that closes the overlay.
 */
class DevOrderComposeContent(
    private val activity: NativeDevelopmentOrderActivity,
    private val roll: FilmRollEntity,
) : (Composer, Int) -> Unit {
    private val content: @Composable () -> Unit = { Overlay() }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        (content as (Composer, Int) -> Unit).invoke(composer, changed)
    }

    @Composable
    private fun Overlay() {
        // A tap on the dimmed backdrop runs the same kind 18 action as the close button.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.5f))
                .clickable { DevOrderAction(activity, 18).invoke() },
            contentAlignment = Alignment.Center,
        ) {
            Column(
                modifier = Modifier
                    .background(Color.White, RoundedCornerShape(16.dp))
                    .padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("联系客服", fontSize = 17.sp, color = Color.Black)
                Text(roll.name, fontSize = 13.sp, color = Color.Gray, modifier = Modifier.padding(top = 4.dp))
                // The QR image is fixed at 180 dp square, with 16 dp of space above and below it.
                Image(
                    painterResource(R.drawable.selrotec_wechat_qrcode),
                    contentDescription = "客服二维码",
                    modifier = Modifier.padding(vertical = 16.dp).size(180.dp),
                )
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    TextButton(onClick = { DevOrderAction(activity, 18).invoke() }) { Text("关闭") }
                    TextButton(onClick = { DevOrderAction(activity, 11).invoke() }) { Text("保存二维码") }
                }
            }
        }
    }
}
