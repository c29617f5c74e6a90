/*
 * Maps a rectangle from a descendant view's coordinates into an ancestor ViewGroup's coordinates.
 * It accounts for each intermediate view's position, its parent's scroll and its transform matrix.
 * getDescendantRect builds the combined matrix with accumulateTransform, then maps and rounds the
 * rectangle in place. One Matrix and one RectF are reused per thread.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public abstract class GeometryUtils {
    public static final ThreadLocal MATRIX_CACHE = new ThreadLocal();
    public static final ThreadLocal RECT_CACHE = new ThreadLocal();

    public static void accumulateTransform(ViewParent viewParent, View view, Matrix matrix) {
        ViewParent parent = view.getParent();
        // The recursion climbs to just below the given parent first, so the transforms on the
        // parent's side are composed before this view's scroll-adjusted offset and its own matrix.
        if ((parent instanceof View) && parent != viewParent) {
            View view2 = (View) parent;
            accumulateTransform(viewParent, view2, matrix);
            matrix.preTranslate(-view2.getScrollX(), -view2.getScrollY());
        }
        matrix.preTranslate(view.getLeft(), view.getTop());
        if (!view.getMatrix().isIdentity()) {
            matrix.preConcat(view.getMatrix());
        }
    }

    public static void getDescendantRect(ViewGroup viewGroup, View view, Rect rect) {
        ThreadLocal threadLocal = MATRIX_CACHE;
        Matrix matrix = (Matrix) threadLocal.get();
        if (matrix == null) {
            matrix = new Matrix();
            threadLocal.set(matrix);
        } else {
            matrix.reset();
        }
        accumulateTransform(viewGroup, view, matrix);
        ThreadLocal threadLocal2 = RECT_CACHE;
        RectF rectF = (RectF) threadLocal2.get();
        if (rectF == null) {
            rectF = new RectF();
            threadLocal2.set(rectF);
        }
        rectF.set(rect);
        matrix.mapRect(rectF);
        // Adding 0.5 before the int cast rounds non-negative edges to the nearest value, so 10.6
        // becomes 11 and 10.4 becomes 10.
        rect.set((int) (rectF.left + 0.5f), (int) (rectF.top + 0.5f), (int) (rectF.right + 0.5f), (int) (rectF.bottom + 0.5f));
    }
}
