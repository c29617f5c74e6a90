/*
 * Runs one of three actions for a settings activity, chosen by the variant byte fixed at
 * construction. Variant 0 closes the activity, variant 1 builds a TextTypefaceHelper bound to it,
 * and any other value posts a login event and opens MainActivity on its internal "login" route.
 */
package unnamed;

import android.content.Intent;

import com.selrotec.MainActivity;
import com.selrotec.NativeCloudSyncSettingsActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CloudSyncSettingsAction implements Function0 {
    public final byte variant;
    public final NativeCloudSyncSettingsActivity activity;

    public CloudSyncSettingsAction(NativeCloudSyncSettingsActivity nativeCloudSyncSettingsActivity, byte b) {
        this.variant = b;
        this.activity = nativeCloudSyncSettingsActivity;
    }

    @Override
    public final Object invoke() {
        NativeCloudSyncSettingsActivity nativeCloudSyncSettingsActivity = this.activity;
        switch (this.variant) {
            case 0:
                int i = NativeCloudSyncSettingsActivity.initMarker;
                // Returns Unit.INSTANCE because Function0 needs a result from every call.
                nativeCloudSyncSettingsActivity.finish();
                return Unit.INSTANCE;
            case 1:
                int i2 = NativeCloudSyncSettingsActivity.initMarker;
                // Unlike the other cases this returns a new object rather than Unit, so what a
                // caller gets back depends on the variant.
                return new TextTypefaceHelper(nativeCloudSyncSettingsActivity);
            default:
                int i3 = NativeCloudSyncSettingsActivity.initMarker;
                boolean hasCustomTheme = MainActivity.hasCustomTheme;
                SelrotecHelpers2.postLoginEvent(true);
                // The activity stays open on this path; only variant 0 finishes it.
                nativeCloudSyncSettingsActivity.startActivity(new Intent(nativeCloudSyncSettingsActivity, MainActivity.class).setAction("com.selrotec.action.OPEN_INTERNAL_ROUTE").putExtra("com.selrotec.extra.INTERNAL_ROUTE", "login").addFlags(537001984));
                return Unit.INSTANCE;
        }
    }
}
