package unnamed

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrotec.NativeBaiduBrowserActivity
import com.selrotec.NativeWebDAVBrowserActivity

/**
 * The views of one row of the netdisk file lists: [root] holds the [divider] and the [row] card,
 * which takes one of the four backgrounds by its place in the list.
 */
class ItemViews(
    @JvmField val root: LinearLayout,
    @JvmField val divider: View,
    @JvmField val row: LinearLayout,
    @JvmField val singleBackground: Drawable,
    @JvmField val firstBackground: Drawable,
    @JvmField val middleBackground: Drawable,
    @JvmField val lastBackground: Drawable,
    @JvmField val iconContainer: FrameLayout,
    @JvmField val iconBackground: Drawable,
    @JvmField val thumbnail: ImageView,
    @JvmField val folderIcon: ImageView,
    @JvmField val title: TextView,
    @JvmField val subtitle: TextView,
    @JvmField val chevron: ImageView,
    @JvmField val selectedIcon: ImageView,
    @JvmField val unselectedIcon: ImageView,
)

/** A Baidu netdisk row of [FileListAdapter]. */
class BaiduItemHolder(@JvmField val activity: NativeBaiduBrowserActivity, @JvmField val views: ItemViews) :
    RecyclerView.ViewHolder(views.root)

/** A WebDAV row of [FileListAdapter]. */
class WebDavItemHolder(@JvmField val activity: NativeWebDAVBrowserActivity, @JvmField val views: ItemViews) :
    RecyclerView.ViewHolder(views.root)
