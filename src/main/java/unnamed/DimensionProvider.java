/*
 * Single-method interface that turns a Context into a float dimension.
 */
package unnamed;

import android.content.Context;

public interface DimensionProvider {
    float resolveDimension(Context context);
}
