/*
 * Gives every RecyclerView item the same margin on all four sides, half the spacing, so two
 * neighbours together sit one spacing apart.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class HalfSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int spacing;

    public HalfSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer division: spacing 9 gives 4 per side and 8 between neighbours.
        int i = this.spacing / 2;
        outRect.set(i, i, i, i);
    }
}
