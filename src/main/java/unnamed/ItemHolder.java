package unnamed;

import androidx.recyclerview.widget.j;

public final class ItemHolder extends j {
    public final ItemView item;

    public ItemHolder(ItemView itemView) {
        super(itemView);
        this.item = itemView;
    }
}
