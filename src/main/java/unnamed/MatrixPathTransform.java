/*
 * Base for path transforms, each instance owning one reusable Matrix.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;

public abstract class MatrixPathTransform {
  public final Matrix matrix = new Matrix();

  public abstract void transform(Matrix matrix, Path path);
}
