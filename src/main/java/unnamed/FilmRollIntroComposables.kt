package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** The fixed parts of the dialog that asks which rolls a cover applies to. */
object FilmRollIntroComposables {
    val confirmButton: @Composable () -> Unit = {}
    val title: @Composable () -> Unit = { Text("应用封面") }
    val currentRollLabel: @Composable RowScope.() -> Unit = { Text("仅当前胶卷") }
    val allRollsLabel: @Composable RowScope.() -> Unit = { Text("该型号的所有胶卷") }
}
