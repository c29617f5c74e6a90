package unnamed;

import androidx.recyclerview.widget.j;

public final class ItemHolder extends j {
    public final ItemHolderState item;

    public ItemHolder(ItemHolderState itemView) {
        super(itemView);
        this.item = itemView;
    }
}
