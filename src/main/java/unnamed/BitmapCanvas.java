/*
 * A Canvas whose drawing goes straight into the Bitmap given to its constructor.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public final class BitmapCanvas extends Canvas {

  public BitmapCanvas(Bitmap bitmap) {
    super(bitmap);
  }
}
