/*
 * Shows the roll-filter choice either as an alert dialog or as the column of choices inside it,
 * depending on which public constructor built the instance. The dialog form nests a second
 * instance, built through the other constructor, as its text, so both layers share the same
 * callbacks and state. Each filter button in the column appears only when its filter is in the
 * given list.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

/**
 * mode 0 renders the dialog; any other value renders the column.
 */
class RollFilterDialogContent private constructor(
    private val mode: Byte,
    private val rollFilters: List<RollFilter>,
    private val onRollSelected: (RollFilter) -> Unit,
    private val onDismiss: () -> Unit,
    private val rollState: MutableState<RollFilter?>
) {

    /**
     * Both constructors take the same parameter types; only their order differs, and that order
     * alone decides the mode: onDismiss first builds the dialog, rollFilters first builds the
     * column.
     */
    constructor(
        onDismiss: () -> Unit,
        rollFilters: List<RollFilter>,
        onRollSelected: (RollFilter) -> Unit,
        rollState: MutableState<RollFilter?>
    ) : this(
        0.toByte(), rollFilters, onRollSelected, onDismiss, rollState
    )

    constructor(
        rollFilters: List<RollFilter>,
        onRollSelected: (RollFilter) -> Unit,
        onDismiss: () -> Unit,
        rollState: MutableState<RollFilter?>
    ) : this(
        1.toByte(), rollFilters, onRollSelected, onDismiss, rollState
    )


    @Composable
    fun Content() {
        when (mode) {

            0.toByte() -> {
                // Tapping outside and the dismiss button both call onDismiss; selecting a filter
                // does not close the dialog here.
                AlertDialog(
                    onDismissRequest = { onDismiss() },
                    confirmButton = FilmRollIntroComposables.confirmButton,
                    dismissButton = { ActionButtonContent(onDismiss, 3.toByte()).Content() },
                    title = FilmRollIntroComposables.title,
                    text = {
                        RollFilterDialogContent(
                            rollFilters, onRollSelected, onDismiss, rollState
                        ).Content()
                    }
                )
            }

            else -> {
                Column(
                    verticalArrangement = Arrangement.Top
                ) {
                    // Clicking passes the filter to onRollSelected; an empty list leaves the
                    // column empty.
                    if (rollFilters.contains(RollFilter.CURRENT_ROLL)) {
                        TextButton(
                            modifier = Modifier.fillMaxWidth(),
                            onClick = {
                                onRollSelected(RollFilter.CURRENT_ROLL)
                            },
                            content = FilmRollIntroComposables.currentRollLabel
                        )
                    }

                    if (rollFilters.contains(RollFilter.ALL_ROLLS)) {
                        TextButton(
                            modifier = Modifier.fillMaxWidth(),
                            onClick = { onRollSelected(RollFilter.ALL_ROLLS) },
                            content = FilmRollIntroComposables.allRollsLabel
                        )
                    }
                }
            }
        }
    }
}
