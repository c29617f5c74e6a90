/*
 * An ArrayAdapter over strings whose dropdown rows get a colored background when their text equals
 * the host's current text. `updateColors` builds two ColorStateLists from the host's item state
 * colors and selected item color. The constructor calls it once, and it must be called again for
 * later host color changes to take effect. `getView` then gives the matching TextView row a
 * ColorDrawable in the selected color. When the ripple list exists, that drawable is tinted and
 * wrapped in a RippleDrawable. All other rows get a null background.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Adapter that highlights the dropdown item matching the host's current text.
 */
public final class TintedArrayAdapter extends ArrayAdapter {
    /**
     * Null when the host had no item state colors at the last `updateColors`.
     */
    public ColorStateList rippleColorList;
    /**
     * Null unless the host had both a nonzero selected item color and item state colors at the
     * last `updateColors`.
     */
    public ColorStateList textColorList;
    public final TintHost host;

    public TintedArrayAdapter(TintHost host, Context context, int resLayout, String[] data) {
        super(context, resLayout, data);
        this.host = host;
        updateColors();
    }

    /**
     * Builds the ripple colors from the host's pressed color and, when the host has a selected item
     * color, the tint colors from its selected and hovered colors blended with that color.
     */
    public final void updateColors() {
        ColorStateList hostTextColors = host.itemStateColors;
        // Reset before rebuilding, so a host that has lost its colors does not keep a stale list.
        rippleColorList = null;
        if (hostTextColors != null) {
            int[][] states = new int[2][];
            int[] colors = new int[2];
            int[] pressedState = {16842919};
            states[0] = pressedState;
            colors[0] = hostTextColors.getColorForState(pressedState, 0);
            states[1] = new int[0];
            // Outside the pressed state the ripple color is 0. The empty state set matches any
            // state, so it must come after `pressedState`.
            colors[1] = 0;
            rippleColorList = (new ColorStateList(states, colors));
        }
        textColorList = null;
        if (host.selectedItemColor != 0 && host.itemStateColors != null) {
            int[][] states = new int[3][];
            int[] colors = new int[3];
            // ColorStateList returns the first entry that matches. Selected comes before hovered,
            // and the empty set comes last as a catch-all that returns the plain selected item
            // color.
            int[] selectedStateSet = {16842913, -16842919};
            int[] hoveredStateSet = {android.R.attr.state_hovered, -16842919};
            int checkedTextColor = host.itemStateColors.getColorForState(selectedStateSet, 0);
            int hoveredTextColor = host.itemStateColors.getColorForState(hoveredStateSet, 0);
            states[0] = selectedStateSet;
            // Each state's item color is blended with the selected item color, rather than
            // replacing it.
            colors[0] = ColorBlender.blend(checkedTextColor, host.selectedItemColor);
            states[1] = hoveredStateSet;
            colors[1] = ColorBlender.blend(hoveredTextColor, host.selectedItemColor);
            states[2] = new int[0];
            colors[2] = host.selectedItemColor;
            textColorList = (new ColorStateList(states, colors));
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // Exact content comparison: the row is highlighted only when its whole text equals the
            // host's text.
            boolean currentInputText = host.getText().toString().contentEquals(tv.getText());
            Drawable selectedItemDrawable = null;
            if (currentInputText && host.selectedItemColor != 0) {
                selectedItemDrawable = new ColorDrawable(host.selectedItemColor);
                // Without a ripple list, the row keeps a plain untinted ColorDrawable in the
                // selected color.
                if (rippleColorList != null) {
                    selectedItemDrawable.setTintList(textColorList);
                    selectedItemDrawable = new RippleDrawable(rippleColorList, selectedItemDrawable,
                            null);
                }
            }
            // A null background is set on purpose for rows that do not match, which also clears a
            // highlight left on a recycled `convertView`.
            tv.setBackground(selectedItemDrawable);
        }
        return view;
    }
}
