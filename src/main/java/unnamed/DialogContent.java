/*
 * Describes a dialog destination: it registers with a dialog navigator host through its base class
 * and keeps the composable content alongside the dialog's window properties.
 */
package unnamed;

import androidx.compose.ui.window.DialogProperties;

import kotlin.jvm.functions.Function3;

public final class DialogContent extends DestinationBase {
    public final Function3 content;
    public final DialogProperties dialogProperties;

    public DialogContent(DialogNavigatorHost dialogNavigatorHost, Function3 function3) {
        super(dialogNavigatorHost);
        this.dialogProperties = new DialogProperties(false, false, false, 7, null);
        this.content = function3;
    }
}
