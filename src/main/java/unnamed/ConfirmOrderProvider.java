package unnamed;

import androidx.lifecycle.ViewModelProvider;

import com.selrotec.NativeConfirmOrderActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * switching_field picks the result: 0 finishes the activity, 1 builds a TypefaceHelper, 2 returns
 * the private "selrotec_prefs" preferences, anything else returns the activity's view model.
 */
public final class ConfirmOrderProvider implements Function0 {
    public final NativeConfirmOrderActivity $activity;
    public final byte switching_field;

    public ConfirmOrderProvider(NativeConfirmOrderActivity nativeConfirmOrderActivity, byte b) {
        this.switching_field = b;
        this.$activity = nativeConfirmOrderActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.switching_field) {
            case 0:
                this.$activity.finish();
                return Unit.INSTANCE;
            case 1:
                return new TextTypefaceHelper(this.$activity);
            case 2:
                return this.$activity.getSharedPreferences("selrotec_prefs", 0);
            default:
                return new ViewModelProvider(this.$activity).get(FilmRollViewModel.class);
        }
    }
}
