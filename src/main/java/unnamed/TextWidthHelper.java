/*
 * Measures text width with a TextPaint configured from a TextAppearance, and caches the width
 * until the appearance changes. setTextAppearance pushes measure and draw state into the paint,
 * marks the width dirty and tells the weakly held view to refresh its state. measureText
 * recomputes the width only while it is dirty.
 */
package unnamed;

import android.content.Context;
import android.text.TextPaint;

import java.lang.ref.WeakReference;

public final class TextWidthHelper {
  public final TextPaint textPaint = new TextPaint(1);
  public final PaintCallback paintCallback = new PaintCallback((byte) 1, this);
  public TextAppearance textAppearance;
  public float textWidth;
  public boolean widthDirty = true;
  public WeakReference<StatefulView> callbackRef = new WeakReference<>(null);

  public TextWidthHelper(StatefulView callback) {
    callbackRef = new WeakReference<>(callback);
  }

  public final void setTextAppearance(TextAppearance textAppearance, Context context) {
    // Setting the same appearance again does nothing, not even a view refresh. Setting null keeps
    // the old paint settings and the dirty flag, but still refreshes the view.
    if (this.textAppearance != textAppearance) {
      this.textAppearance = textAppearance;
      WeakReference<StatefulView> callbackRef = this.callbackRef;
      if (textAppearance != null) {
        TextPaint textPaint = this.textPaint;
        PaintCallback paintCallback = this.paintCallback;
        textAppearance.updateMeasureState(context, textPaint, paintCallback);
        StatefulView callback = callbackRef.get();
        if (callback != null) {
          // The paint takes the view's drawable state between the measure update and the draw
          // update; if the view has been collected, the previous state stays.
          textPaint.drawableState = callback.getState();
        }
        textAppearance.updateDrawState(context, textPaint, paintCallback);

        this.widthDirty = true;
      }

      StatefulView callback = callbackRef.get();
      if (callback != null) {
        callback.refreshState();
        callback.onStateChange(callback.getState());
      }
    }
  }

  public final float measureText(String text) {
    // While the width is not dirty, the cached value is returned whatever text is passed; only a
    // new non-null appearance clears the cache.
    if (!widthDirty) {
      return textWidth;
    }
    TextPaint textPaint = this.textPaint;
    // Null text measures as 0 and still clears the dirty flag.
    textWidth = text == null ? 0 : textPaint.measureText((CharSequence) text, 0, text.length());
    float ascenderDy = text != null ? Math.abs(textPaint.getFontMetrics().ascent) : 0;
    widthDirty = false;
    return textWidth;
  }
}
