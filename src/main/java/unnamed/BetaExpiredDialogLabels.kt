package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** The button labels of the beta-expired dialog: download the new version, rescue data, quit. */
object BetaExpiredDialogLabels {
    val primaryButtonLabel: @Composable RowScope.() -> Unit = { Text("下载新版本 (解除过期)") }

    val outlinedButtonLabel: @Composable RowScope.() -> Unit = { Text("抢救数据 (备份/导出)") }

    val textButtonLabel: @Composable RowScope.() -> Unit = { Text("退出应用") }
}
