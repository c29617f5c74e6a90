/*
 * Runs one of five settings-screen click actions, picked by a byte fixed at construction: open a
 * fixed web address, or close the activity. It can also enter copy mode once image read access is
 * granted (else request it), request that access directly, or open cloud sync settings.
 */
package unnamed;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.selrotec.NativeCloudSyncSettingsActivity;
import com.selrotec.NativeSettingsActivity;

public final class SettingsClickListener implements View.OnClickListener
{
    public final byte action;
    public final NativeSettingsActivity activity;

    public SettingsClickListener(NativeSettingsActivity nativeSettingsActivity, byte b) {
        this.action = b;
        this.activity = nativeSettingsActivity;
    }

    @Override
    public final void onClick(View view) {
        byte b = this.action;
        // Permission used below API level 33; on 33 and above, cases 2 and 3 swap in
        // READ_MEDIA_IMAGES, which is where that permission applies.
        String string = "android.permission.READ_EXTERNAL_STORAGE";
        final NativeSettingsActivity nativeSettingsActivity = this.activity;
        switch (b) {
            case 0: {
                final int flags = NativeSettingsActivity.NO_FLAGS;
                nativeSettingsActivity.openUrl("https://beian.miit.gov.cn/");
                return;
            }
            case 1: {
                final int flags = NativeSettingsActivity.NO_FLAGS;
                nativeSettingsActivity.finish();
                return;
            }
            case 2: {
                final int flags = NativeSettingsActivity.NO_FLAGS;
                final int sdkInt = Build.VERSION.SDK_INT;
                boolean b2;
                if (sdkInt >= 33) {
                    // A result of 0 is PERMISSION_GRANTED.
                    b2 = (ContextCompat.checkSelfPermission(nativeSettingsActivity, "android.permission.READ_MEDIA_IMAGES") == 0);
                }
                else {
                    b2 = (ContextCompat.checkSelfPermission(nativeSettingsActivity, "android.permission.READ_EXTERNAL_STORAGE") == 0);
                }
                if (b2) {
                    nativeSettingsActivity.switchToCopyMode();
                    return;
                }
                if (sdkInt >= 33) {
                    string = "android.permission.READ_MEDIA_IMAGES";
                }
                // Copy mode is not entered here; only the launcher's registered callback sees the
                // grant result.
                nativeSettingsActivity.resultLauncher.launch(string);
                return;
            }
            case 3: {
                // Unlike case 2, this requests access without first checking whether it is already
                // held.
                if (Build.VERSION.SDK_INT >= 33) {
                    string = "android.permission.READ_MEDIA_IMAGES";
                }
                nativeSettingsActivity.resultLauncher.launch(string);
                return;
            }
            // Any value other than 0 to 3, negatives included, lands here; without cloud sync the
            // click does nothing.
            default: {
                final int flags = NativeSettingsActivity.NO_FLAGS;
                if (nativeSettingsActivity.cloudSyncAvailable) {
                    nativeSettingsActivity.startActivity(new Intent(nativeSettingsActivity, NativeCloudSyncSettingsActivity.class));
                }
                return;
            }
        }
    }
}
