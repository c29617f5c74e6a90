/*
 * Holds four layout settings read from XML attributes through StyleableIds.layoutAttrs.
 * readAttributes overwrites only the attributes that are present and keeps the current values as
 * defaults.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public final class LayoutAttributes {
    public float ratio = 0.0F;
    public int mode = 0;
    public int count = 0;
    public float spacing = 0.0F;

    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.layoutAttrs);
        int indexCount = array.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = array.getIndex(i);
            if (index == 1) {
                ratio = array.getFloat(index, ratio);
            } else if (index == 0) {
                // The raw value is an index into the mode table.
                int rawMode = mode = array.getInt(index, mode);
                // rawMode must be a valid index into LayoutModes.modeValues, or this line throws
                // ArrayIndexOutOfBoundsException.
                mode = LayoutModes.modeValues[rawMode];
            } else if (index == 4) {
                count = array.getInt(index, count);
            } else if (index == 3) {
                spacing = array.getFloat(index, spacing);
            }
        }
        // The TypedArray is recycled once every value has been copied out, and it must not be used
        // after this.
        array.recycle();
    }
}
