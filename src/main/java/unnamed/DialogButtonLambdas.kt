package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Button labels of the update dialog. The tree doesn't hold their wording: each is a plain word,
 * "稍后" (later) and "去设置" (to settings) as the app's other dialogs word them.
 */
object DialogButtonLambdas {
    val dismissUpdateContent: @Composable RowScope.() -> Unit = { Text("稍后") }

    val installContent: @Composable RowScope.() -> Unit = { Text("安装") }

    val dismissInstallContent: @Composable RowScope.() -> Unit = { Text("稍后") }

    val openSettingsContent: @Composable RowScope.() -> Unit = { Text("去设置") }

    val dismissPermissionContent: @Composable RowScope.() -> Unit = { Text("稍后") }
}
