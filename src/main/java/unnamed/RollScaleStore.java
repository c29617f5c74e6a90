/*
 * Reads a per-roll crop scale from the contact_sheet_crop_scale preferences file, opened through
 * the application context.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class RollScaleStore {
    public final SharedPreferences prefs;

    public RollScaleStore(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences("contact_sheet_crop_scale", 0);
    }

    /**
     * Trims the roll name, and a null or blank name returns 1.0. Otherwise the value is read under
     * the prefixed key with a default of 1.0 and clamped to the range 1.0 to 1.4: roll " A1 "
     * reads contact_sheet_crop_scale.roll.A1, and a stored 2.0 gives 1.4.
     */
    public final float getRollScale(String roll) {
        String key;
        String trim;
        String rollKey = null;
        if (roll != null) {
            trim = StringsKt.trim(roll).toString();
        } else {
            trim = null;
        }
        if (trim == null) {
            trim = "";
        }
        if (trim.length() != 0) {
            key = "contact_sheet_crop_scale.roll." + trim;
        } else {
            key = null;
        }
        String candidate = key;
        if (candidate != null) {
            rollKey = candidate;
        }
        if (rollKey == null) {
            return 1.0f;
        }
        return RangesKt.coerceIn(this.prefs.getFloat(rollKey, 1.0f), 1.0f, 1.4f);
    }
}
