/*
 * RecyclerView holder that uses an AlbumItemViews as its item view and also keeps it in a field
 * typed as AlbumItemViews.
 */
package unnamed;

public final class ListItemAdapterHolder
        extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

    public final AlbumItemViews adapter;

    public ListItemAdapterHolder(AlbumItemViews albumItemViews) {
        super(albumItemViews);
        this.adapter = albumItemViews;
    }
}
