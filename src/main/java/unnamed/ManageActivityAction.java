/*
 * Implements a no-argument action bound to a NativeBaiduManageActivity, with a byte fixed at
 * construction choosing what invoke does. It can show a logout confirmation dialog, open
 * NativeBaiduAuthActivity, create a TextTypefaceHelper for the activity, or finish the activity.
 * Every selector other than 0, 1 and 2 finishes the activity.
 */
package unnamed;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.selrotec.NativeBaiduAuthActivity;
import com.selrotec.NativeBaiduManageActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ManageActivityAction implements Function0 {
    /**
     * The selector for the switch in invoke; it is fixed at construction.
     */
    public final byte getVersionCode;
    /**
     * The activity every branch acts on; it is held by this action for as long as the action
     * lives.
     */
    public final NativeBaiduManageActivity invoke;

    public ManageActivityAction(NativeBaiduManageActivity nativeBaiduManageActivity, byte b) {
        this.getVersionCode = b;
        this.invoke = nativeBaiduManageActivity;
    }

    @Override
    public final Object invoke() {
        NativeBaiduManageActivity nativeBaiduManageActivity = this.invoke;
        switch (this.getVersionCode) {
            case 0: {
                int i = NativeBaiduManageActivity.initialFlag;
                MaterialAlertDialogBuilder builder = AlertDialogs.Companion.createSelrotecAlertDialog(nativeBaiduManageActivity);
                builder.setTitle("退出登录");
                builder.setMessage("确定要退出百度网盘账号吗？");
                // Only the positive button gets a listener, built with selector 1 and the
                // activity; the negative button passes null, so it just dismisses the dialog.
                builder.setPositiveButton("退出", new DialogActionListener((byte) 1, nativeBaiduManageActivity));
                builder.setNegativeButton("取消", null);
                // -1 is AlertDialog.BUTTON_POSITIVE. The button is looked up after show() and
                // recoloured with the activity theme's primary text colour; a null button is
                // skipped.
                TextView button = builder.show().getButton(-1);
                if (button != null) {
                    button.setTextColor(ThemeResolver.resolveTheme(nativeBaiduManageActivity).primaryText);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                int i = NativeBaiduManageActivity.initialFlag;
                // Starts the auth screen without finishing this activity, so it stays on the back
                // stack.
                nativeBaiduManageActivity.startActivity(new Intent(nativeBaiduManageActivity, NativeBaiduAuthActivity.class));
                return Unit.INSTANCE;
            }
            case 2: {
                int i = NativeBaiduManageActivity.initialFlag;
                // Returns a new helper object rather than Unit, so a caller of this selector gets
                // a TextTypefaceHelper back.
                return new TextTypefaceHelper(nativeBaiduManageActivity);
            }
            default: {
                int i = NativeBaiduManageActivity.initialFlag;
                nativeBaiduManageActivity.finish();
                return Unit.INSTANCE;
            }
        }
    }
}
