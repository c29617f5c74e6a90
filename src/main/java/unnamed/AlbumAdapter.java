/*
 * Binds a list of GalleryAlbum items into RecyclerView rows built from AlbumItemViews.
 * onCreateViewHolder wraps a new AlbumItemViews in a ListItemAdapterHolder. onBindViewHolder
 * paints a placeholder, asks the host to load the cover, fills in the title and count, and marks
 * the row whose albumId equals host.selectedAlbumId. onViewRecycled clears the image again. Stable
 * ids come from albumId, so each album in the list needs a distinct id.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import coil.size.Scale;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class AlbumAdapter extends RecyclerView.Adapter {
  /**
   * Supplies selectedAlbumId, the bindAlbumCover loader and the owner passed to every new
   * AlbumItemViews.
   */
  public final MediaStoreGalleryView host;
  /**
   * Read by position on every bind and id lookup, and each element is cast to GalleryAlbum, so an
   * element of any other type fails with ClassCastException.
   */
  public final List albums;
  public final ComposeDispatchLambda clickListener;

  public AlbumAdapter(MediaStoreGalleryView host, List albums,
      ComposeDispatchLambda clickListener) {
        super();
        // Each getClass() call in this file acts as a null check: a null argument throws
        // NullPointerException here instead of failing later.
        albums.getClass();
        this.host = host;
        this.albums = albums;
        this.clickListener = clickListener;
        // Stable ids need getItemId to return the same id for the same album. RecyclerView throws
        // IllegalStateException if this is called after observers are registered, so it stays in
        // the constructor.
        setHasStableIds(true);
    }

  @Override
  public final int getItemCount() {
        return albums.size();
    }

  @Override
  public final long getItemId(int position) {
        // getOrNull returns null for a position outside 0..size-1, such as position 5 in a 5-item
        // list, so -1 (RecyclerView.NO_ID) is returned instead of an exception.
        GalleryAlbum nullableAlbumAt = (GalleryAlbum) CollectionsKt.getOrNull(albums, position);
        if (nullableAlbumAt != null) {
            return nullableAlbumAt.albumId;
        }
        return -1;
    }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ListItemAdapterHolder listItemAdapterHolder = (ListItemAdapterHolder) viewHolder;
        listItemAdapterHolder.getClass();
        GalleryAlbum album = (GalleryAlbum) albums.get(position);
        AlbumItemViews albumItemViews = listItemAdapterHolder.adapter;
        // Selection is checked only at bind time. After host.selectedAlbumId changes, rows already
        // on screen keep their old indicator until they are bound again.
        int selected =
      album.albumId == host.selectedAlbumId ? 1 : 0;
        ImageView imageView = albumItemViews.imageView;
        int placeholderColorOf = albumItemViews.gallery.getPlaceholderBackground();
        // The placeholder is set before any cover load so that a reused row never shows the image
        // of the album it held before.
        imageView.setImageDrawable(new ColorDrawable(placeholderColorOf));
        Uri uri = album.coverUri;
        if (uri != null) {
            // 60 dp is converted to pixels by the gallery and passed as the cover's target size.
            int size = albumItemViews.gallery.dp(60);
            PhotoImageBinder binder = PhotoImageBinder.INSTANCE;
            host.bindAlbumCover(imageView, album.albumId, size, uri);
        } else {
            PhotoImageBinder binder = PhotoImageBinder.INSTANCE;
            PhotoImageBinder.resetImage(imageView);
        }
        albumItemViews.titleView.setText(album.getName());
        albumItemViews.countView.setText(String.valueOf(album.count));
        // 0 is View.VISIBLE and 4 is View.INVISIBLE. INVISIBLE keeps the indicator's space, so
        // selected and unselected rows lay out alike.
        albumItemViews.selectedIndicator.setVisibility(selected != 0 ? 0 : 4);
        // The trailing byte tells AlbumClickListener which control fired: 0 for the whole row and
        // 1 for selectButton. New listeners are attached on every bind, so they always refer to
        // the album shown now.
        albumItemViews.setOnClickListener(new AlbumClickListener(this, album,
      (byte) 0));
        albumItemViews.selectButton.setOnClickListener(new AlbumClickListener(this, album,
      (byte) 1));
    }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        viewGroup.getClass();
        Context context = viewGroup.getContext();
        context.getClass();
        final MediaStoreGalleryView host = this.host;
        AlbumItemViews albumItemViews = new AlbumItemViews(host, context);
        ListItemAdapterHolder listItemAdapterHolder = new ListItemAdapterHolder(albumItemViews);
        return listItemAdapterHolder;
    }

  @Override
  public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        ListItemAdapterHolder listItemAdapterHolder = (ListItemAdapterHolder) viewHolder;
        listItemAdapterHolder.getClass();
        AlbumItemViews albumItemViews = listItemAdapterHolder.adapter;
        PhotoImageBinder binder = PhotoImageBinder.INSTANCE;
        ImageView imageView = albumItemViews.imageView;
        // Mirrors the bind path: the cover is reset and the placeholder is restored before the
        // holder returns to the pool.
        PhotoImageBinder.resetImage(imageView);
        int placeholderColorOf = albumItemViews.gallery.getPlaceholderBackground();
        imageView.setImageDrawable(new ColorDrawable(placeholderColorOf));
        super.onViewRecycled(listItemAdapterHolder);
    }
}
