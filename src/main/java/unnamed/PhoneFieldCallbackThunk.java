/*
 * Callback for the phone login view chosen by kind: 0 returns to the phone-number step, and any
 * other value passes the current phone text to the view's send-code callback. Both paths return
 * Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PhoneFieldCallbackThunk implements Function0 {
    public final byte kind;
    public final PhoneLoginView owner;

    public PhoneFieldCallbackThunk(PhoneLoginView phoneLoginView, byte kind) {
        this.kind = kind;
        owner = phoneLoginView;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        PhoneLoginView phoneLoginView = this.owner;
        switch (kind) {
            case 0:
                phoneLoginView.backToPhoneStep();
                break;
            default:
                phoneLoginView.onSendCodeCallback.invoke(phoneLoginView.getPhoneText());
                break;
        }
        return Unit.INSTANCE;
    }
}
