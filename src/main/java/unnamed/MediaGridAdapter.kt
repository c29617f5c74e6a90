/*
 * Shows the device gallery as a grid of square cells, each a thumbnail with a round badge giving
 * its pick order. The adapter reads the order from galleryView.selectionOrder by item id, hands
 * taps to ClickHandler2 and loads thumbnails through PhotoImageBinder. A bind with a non-empty
 * payload list refreshes only the badge. setItems and submitList replace the whole list and redraw
 * every cell.
 */
package unnamed

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** One square cell of the device gallery grid: the thumbnail and its pick-order badge. */
class MediaCell(val galleryView: MediaStoreGalleryView) : FrameLayout(galleryView.context) {
    val imageView = ImageView(context)
    val badge = TextView(context)

    init {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(imageView, LayoutParams(-1, -1))
        val size = galleryView.dp(24)
        badge.gravity = Gravity.CENTER
        badge.textSize = 12f
        badge.setTextColor(Color.WHITE)
        addView(badge, LayoutParams(size, size, Gravity.TOP or Gravity.END).apply {
            setMargins(galleryView.dp(6), galleryView.dp(6), galleryView.dp(6), galleryView.dp(6))
        })
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec is passed as the height too, so every cell is as tall as it is wide,
        // whatever height its layout params ask for.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    /** Shows the 1-based pick order, or an empty ring when not picked. */
    fun bindSelection(order: Int?) {
        // With order 3, the badge reads "3" on a blue fill. With null, it is empty on a
        // translucent dark fill. Both cases get a white dp(2) ring.
        badge.text = order?.toString().orEmpty()
        badge.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(if (order != null) Color.rgb(0, 122, 255) else Color.argb(60, 0, 0, 0))
            setStroke(galleryView.dp(2), Color.WHITE)
        }
    }
}

/** A gallery cell holding a photo. */
class PhotoCellHolder(val cell: MediaCell) : RecyclerView.ViewHolder(cell)

/** A gallery cell holding a video. */
class MediaCellHolder(val cell: MediaCell) : RecyclerView.ViewHolder(cell)

/** The device gallery grid: thumbnails of [items], tap to pick or unpick, numbered in pick order. */
class MediaGridAdapter(val galleryView: MediaStoreGalleryView) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var items: List<GalleryImage> = emptyList()
        private set

    init {
        // Stable ids come from each item's id in getItemId, so every id in items must be unique.
        setHasStableIds(true)
    }

    fun setItems(list: List<GalleryImage>) {
        items = list
        notifyDataSetChanged()
    }

    fun submitList(list: List<GalleryImage>) = setItems(list)

    override fun getItemCount(): Int = items.size

    override fun getItemId(position: Int): Long = items[position].id

    /**
     * A uri whose path contains "/video/" gets view type 1 and a MediaCellHolder. Everything else,
     * including a uri with no path, gets type 0.
     */
    override fun getItemViewType(position: Int): Int = if (items[position].uri.path?.contains("/video/") == true) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val cell = MediaCell(galleryView)
        cell.layoutParams = RecyclerView.LayoutParams(-1, -2)
        return if (viewType == 1) MediaCellHolder(cell) else PhotoCellHolder(cell)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Both holder types wrap the same MediaCell class, so photos and videos are bound the same
        // way.
        val cell = (holder as? PhotoCellHolder)?.cell ?: (holder as MediaCellHolder).cell
        val item = items[position]
        cell.bindSelection(galleryView.selectionOrder[item.id])
        // A new click handler is set on every bind because a recycled cell may now show a
        // different item.
        cell.setOnClickListener(ClickHandler2(galleryView, item, 14))
        // A selection-only refresh keeps the current thumbnail.
        if (payloads.isNotEmpty()) return
        // Thumbnails are requested at a third of the screen width, such as 360 px on a 1080 px
        // wide screen, and never smaller than dp(96).
        val size = (galleryView.resources.displayMetrics.widthPixels / 3).coerceAtLeast(galleryView.dp(96))
        // The placeholder color is set first, so a recycled cell stops showing its previous item's
        // image before the new load begins.
        cell.imageView.setImageDrawable(ColorDrawable(galleryView.placeholderBackground))
        PhotoImageBinder.bind(
            cell.imageView,
            BindIntent(item.id.toString(), DetailMode.GRID_THUMB, size, size, item.uri.toString(), autoBake = BakeMode.NONE),
        )
    }

    /**
     * The two-argument bind passes an empty payload list, so it is a full bind that always reloads
     * the thumbnail.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = onBindViewHolder(holder, position, mutableListOf())
}
