/*
 * Handles a dialog button press on the settings screen; the kind chosen at construction picks the
 * action. Kind 0 schedules a migration, shows a toast, runs the deferred content action if one
 * exists, and starts the copy job when needed. Kind 2 copies a support e-mail address to the
 * clipboard and confirms it with a toast. Kind 1 and every other value launch a different
 * coroutine in the activity's lifecycle scope. The dialog and button arguments are not read.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import com.selrotec.NativeSettingsActivity;
import com.selrotec.R;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class SettingsClickListener2 implements DialogInterface.OnClickListener {
    public final byte kind;
    public final NativeSettingsActivity activity;

    public SettingsClickListener2(NativeSettingsActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int flags = NativeSettingsActivity.NO_FLAGS;
        NativeSettingsActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                activity.scheduleMigration();
                // A duration of 0 is Toast.LENGTH_SHORT.
                Toast.makeText(activity, activity.getString(R.string.copy_history_running_toast), 0).show();
                DeferredViewAction deferredViewAction = activity.contentHost;
                // contentHost may be null, and then this step is skipped.
                if (deferredViewAction != null) {
                    deferredViewAction.runIfEnabled();
                }
                activity.startCopyJobIfNeeded();
                return;
            case 1:
                // Launching in the lifecycle scope ties the coroutine to the activity's lifecycle,
                // so it is cancelled when that lifecycle is destroyed.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) new SettingsActionCoroutine(activity, null, (byte) 1));
                return;
            case 2:
                Object systemService = activity.getSystemService("clipboard");
                // getClass throws NullPointerException when no clipboard service is returned,
                // before the cast.
                systemService.getClass();
                ((ClipboardManager) systemService).setPrimaryClip(ClipData.newPlainText("email", "contact@support.example"));
                // The confirmation string is formatted with the same address that was copied.
                Toast.makeText(activity, activity.getString(R.string.email_copied_toast, "contact@support.example"), 0).show();
                return;
            default:
                // Covers every kind other than 0, 1 and 2.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) new MultiStateSuspendLambda(activity, (byte) 6));
                return;
        }
    }
}
