/*
 * Runnable that reads a View from sheet.p and, only when it is non-null, passes it with the stored
 * state to sheet.t. The state is kept as a byte, so an int outside -128..127 wraps.
 */
package unnamed;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetRunnable implements Runnable {
  public final SideSheetBehavior sheet;
  public final byte state;

  public SideSheetRunnable(SideSheetBehavior sheet, int state) {
    this.sheet = sheet;
    this.state = (byte) state;
  }

  @Override
  public final void run() {
    SideSheetBehavior sheet = this.sheet;
    View view = (View) sheet.p.get();
    if (view != null) {
      sheet.t(view, (int) this.state, false);
    }
  }
}
