/*
 * Holds one BrandHeaderView cell as the RecyclerView item view, together with a LensPickerView
 * reference kept alongside it.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public final LensPickerView delegate;
    public final BrandHeaderView itemView;

    public ItemViewHolder(LensPickerView delegate, BrandHeaderView itemCellView) {
        super(itemCellView);
        this.delegate = delegate;
        this.itemView = itemCellView;
    }
}
