/*
 * RecyclerView holder whose item view is also kept, typed as ItemHolderState, in item.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemHolder extends RecyclerView.ViewHolder {
    public final ItemHolderState item;

    public ItemHolder(ItemHolderState itemView) {
        super(itemView);
        this.item = itemView;
    }
}
