/*
 * A clickable text span that runs a supplied action on click and draws its text in a fixed color
 * and typeface without an underline.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public final class LinkSpan extends ClickableSpan {
   public final ActionTask onClick;
   public final int color;
   public final Typeface typeface;

   public LinkSpan(int color, Typeface typeface, ActionTask onClick) {
      super();
      this.color = color;
      this.onClick = onClick;
      // Calling getClass here acts as a null check: a null typeface throws NullPointerException at
      // construction rather than later, when the span is drawn.
      typeface.getClass();
      this.typeface = typeface;
   }

   public final void onClick(View widget) {
      widget.getClass();
      this.onClick.invoke();
   }

   public final void updateDrawState(TextPaint ds) {
      ds.getClass();
      ds.setColor(this.color);
      ds.setTypeface(this.typeface);
      ds.setUnderlineText(false);
   }
}
