package unnamed

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * One row of the gallery's album list: the album cover, its name and photo count, a mark on the
 * album shown now, and a button that selects the album's photos.
 */
class AlbumItemViews(@JvmField val gallery: MediaStoreGalleryView, context: Context) : LinearLayout(context) {
    @JvmField val imageView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    @JvmField val titleView = TextView(context).apply { textSize = 16f; maxLines = 1 }
    @JvmField val countView = TextView(context).apply { textSize = 13f; setTextColor(Color.GRAY) }
    @JvmField val selectedIndicator = View(context).apply {
        background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(Color.rgb(0, 122, 255)) }
    }
    @JvmField val selectButton = TextView(context).apply { text = "选择"; textSize = 14f; setTextColor(Color.rgb(0, 122, 255)) }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        val pad = gallery.dp(12)
        setPadding(pad, gallery.dp(8), pad, gallery.dp(8))
        addView(imageView, LayoutParams(gallery.dp(60), gallery.dp(60)))
        addView(LinearLayout(context).apply {
            orientation = VERTICAL
            setPadding(pad, 0, pad, 0)
            addView(titleView)
            addView(countView)
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(selectedIndicator, LayoutParams(gallery.dp(8), gallery.dp(8)).apply { marginEnd = pad })
        addView(selectButton)
    }
}

/** A tap on an album row (kind 0) shows that album; its select button (kind 1) selects the album's photos. */
class AlbumClickListener(private val adapter: AlbumAdapter, private val album: GalleryAlbum, private val kind: Byte) : View.OnClickListener {
    override fun onClick(view: View) {
        adapter.clickListener.invoke(album, kind.toInt() == 1)
    }
}
