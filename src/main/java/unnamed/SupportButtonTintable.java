package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/** Interface to be implemented by view which needs to tint support button */
public interface SupportButtonTintable {
  void setSupportButtonTintList(ColorStateList tint);

  void setSupportButtonTintMode(PorterDuff.Mode tintMode);

  /**
   * Getter for the tint list only; there is no getter for the mode.
   */
  ColorStateList getSupportButtonTintList();
}
