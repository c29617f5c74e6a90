/*
 * Supplies one value taken from the lab-list activity, with the byte given at construction
 * choosing which: the preferences, a typeface helper, an intent extra, or the FilmRollViewModel.
 * Each call to invoke does its lookup again.
 */
package unnamed;

import android.content.SharedPreferences;

import androidx.lifecycle.ViewModelProvider;

import com.selrotec.NativeLabListActivity;

import kotlin.jvm.functions.Function0;

public final class LabListArgumentSupplier implements Function0 {
    public final byte kind;
    public final NativeLabListActivity activity;

    public LabListArgumentSupplier(NativeLabListActivity nativeLabListActivity, byte b) {
        this.kind = b;
        this.activity = nativeLabListActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                NativeLabListActivity nativeLabListActivity = this.activity;
                // Mode 0 is MODE_PRIVATE, so the file is private to this app.
                SharedPreferences sharedPreferences = nativeLabListActivity.getSharedPreferences("selrotec_prefs", 0);
                return sharedPreferences;
            case 1:
                return new TextTypefaceHelper(this.activity);
            case 2:
                String stringExtra = this.activity.getIntent().getStringExtra("com.selrotec.extra.LAB_LIST_ROLL_ID");
                // A missing roll id becomes an empty string, so callers get a String and never
                // null.
                return stringExtra == null ? "" : stringExtra;
            case 3:
                // Both flags default to false when the extra is absent.
                return Boolean.valueOf(this.activity.getIntent().getBooleanExtra("com.selrotec.extra.LAB_LIST_BIND_ONLY", false));
            case 4:
                return Boolean.valueOf(this.activity.getIntent().getBooleanExtra("com.selrotec.extra.LAB_LIST_HIDE_OFFICIAL", false));
            default:
                // Any kind other than 0 to 4 lands here. The provider returns the view model
                // scoped to the activity, so repeated calls give the same instance for that
                // activity's lifetime.
                return new ViewModelProvider(this.activity).get(FilmRollViewModel.class);
        }
    }
}
