/*
 * Holds a lens-picker row's two text views, looked up once by resource id when the holder is
 * created so binding does not search the layout again. A missing id fails with
 * NullPointerException at construction, and a view that is not a TextView fails the cast.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class TwoTextViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
   public final LensPickerView owner;
   public final TextView primaryText;
   public final TextView secondaryText;

   public TwoTextViewHolder(LensPickerView owner, LinearLayout layout) {
      super(layout);
      this.owner = owner;
      View view = layout.findViewById(1057161221);
      view.getClass();
      this.primaryText = (TextView)view;
      view = layout.findViewById(1057161222);
      view.getClass();
      this.secondaryText = (TextView)view;
   }
}
