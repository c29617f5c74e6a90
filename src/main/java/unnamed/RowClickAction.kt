/*
 * Handles a tap on a group row of the development order form. It always records the row in
 * selectedIndex first, then by kind either builds a process list and shows the chooser itself, or
 * hands off to the activity's scanner or frame-size dialog.
 */
package unnamed

import androidx.appcompat.app.AlertDialog
import com.selrotec.NativeDevelopmentOrderActivity

/**
 * Opens a group's picker on the development form: kind 0 its process, kind 1 its scanner, kind 2
 * its frame size.
 */
class RowClickAction(
    private val activity: NativeDevelopmentOrderActivity,
    private val position: Int,
    private val kind: Byte,
) : () -> Unit {
    override fun invoke() {
        activity.selectedIndex = position
        when (kind.toInt()) {
            0 -> {
                // If the position no longer exists, nothing is shown and selectedIndex stays set.
                val group = activity.items.getOrNull(position) ?: return
                val model = activity.models.firstOrNull { it.id == group.rolls.firstOrNull()?.modelId }
                // Candidates come from the model's process, the group's text and the form's
                // default, trimmed, with blanks dropped and duplicates merged, so " C-41" and
                // "C-41" give one entry.
                val processes = listOfNotNull(model?.process, group.processText, activity.processOption)
                    .map { it.trim() }.filter { it.isNotEmpty() }.distinct()
                AlertDialog.Builder(activity)
                    .setTitle("冲洗工艺")
                    .setItems(processes.toTypedArray()) { _, which ->
                        activity.items = activity.items.toMutableList().also { it[position] = group.copy(processText = processes[which]) }
                        // Clears the highlighted row only once a process is picked, then redraws.
                        activity.selectedIndex = -1
                        activity.refreshForm()
                    }
                    .show()
            }
            1 -> activity.showScannerPicker()
            else -> activity.showFrameSizeDialog()
        }
    }
}
