/*
 * One click listener shared by several controls of the phone login view, where the kind byte
 * chooses the action. It can step back, dismiss, send a code, take a bypass path, toggle the
 * agreement, or log in. The three actions that submit data read the presenter's agreed flag, phone
 * text and code text, and report through the presenter's callbacks.
 */
package unnamed;

import android.view.View;

import kotlin.text.Regex;

public final class PhoneAuthClickListener implements View.OnClickListener {
   public final byte kind;
   public final PhoneLoginView presenter;

   public PhoneAuthClickListener(PhoneLoginView presenter, byte kind) {
      this.kind = kind;
      this.presenter = presenter;
   }

   // Actions that need the agreement first only flag the error and refresh when it is missing.
   @Override
   public final void onClick(View view) {
      byte kind = this.kind;
      PhoneLoginView presenter = this.presenter;
      switch (kind) {
         case 0:
            // Kind 0 returns to the phone-number step; kind 1 fires the dismiss callback.
            presenter.backToPhoneStep();
            return;
         case 1:
            presenter.onDismissCallback.invoke();
            return;
         case 2:
            if (!presenter.agreed) {
               presenter.agreementError = true;
               presenter.refreshUi();
            } else {
               String phoneText = presenter.getPhoneText();
               phoneText.getClass();
               // Empty text counts as invalid without running the pattern; otherwise the whole
               // text must match it (matches, not find).
               boolean valid = phoneText.length() == 0 ? false : new Regex("").matches(phoneText);
               // Invalid input does nothing: no error flag is set and the UI is not refreshed.
               if (valid) {
                  presenter.onSendCodeCallback.invoke(presenter.getPhoneText());
               }
            }

            return;
         case 3:
            if (!presenter.agreed) {
               presenter.agreementError = true;
               presenter.refreshUi();
            } else {
               // Kind 3 passes the phone text on without the pattern check used by kind 2.
               presenter.onDebugBypassCallback.invoke(presenter.getPhoneText());
            }

            return;
         case 4:
            // Kinds 4 and 5 toggle the agreement from the checkbox and from its label.
            PhoneLoginView.toggleAgreementFromBox(presenter);
            return;
         case 5:
            PhoneLoginView.toggleAgreementFromText(presenter);
            return;
         default:
            if (!presenter.agreed) {
               presenter.agreementError = true;
               presenter.refreshUi();
            } else if (presenter.getCodeText().length() == 6) {
               presenter.onLoginCallback.invoke(presenter.getPhoneText(), presenter.getCodeText());
            }

            return;
      }
   }
}
