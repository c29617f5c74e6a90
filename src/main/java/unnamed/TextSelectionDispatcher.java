package unnamed;

import androidx.compose.foundation.text.selection.TextFieldSelectionManager;
import androidx.compose.foundation.text.selection.TextFieldSelectionManagerKt;
import androidx.compose.foundation.text.selection.TextFieldSelectionManager_androidKt;

import kotlin.jvm.functions.Function0;

/**
 * One Function0 for several selection actions, chosen by kind.
 */
public final class TextSelectionDispatcher implements Function0 {

    public final byte kind;

    public final TextFieldSelectionManager manager;

    public TextSelectionDispatcher(TextFieldSelectionManager manager, byte kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final Object invoke() {

        TextFieldSelectionManager manager = this.manager;

        // Kinds 0 to 4 use TextFieldSelectionManagerKt, and kinds 5 and 6 use the Android variant.
        // Any other value, including a negative one, falls to the last branch.
        switch (this.kind) {
            case 0:
                return TextFieldSelectionManagerKt.f(manager);
            case 1:
                return TextFieldSelectionManagerKt.a(manager);
            case 2:
                return TextFieldSelectionManagerKt.e(manager);
            case 3:
                return TextFieldSelectionManagerKt.d(manager);
            case 4:
                return TextFieldSelectionManagerKt.b(manager);
            default:
                switch (this.kind) {
                    case 5:
                        return TextFieldSelectionManager_androidKt.h(manager);
                    case 6:
                        return TextFieldSelectionManager_androidKt.e(manager);
                    default:
                        return TextFieldSelectionManager_androidKt.b(manager);
                }
        }
    }
}
