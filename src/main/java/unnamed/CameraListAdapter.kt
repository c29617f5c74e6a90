/*
 * Serves one RecyclerView adapter to four picker screens: camera, film, lens and scanner. The
 * constructor that is called decides which, and stores a kind code and the owning host view.
 * setItems swaps in a new list and records the host's dark-mode flag with it; it diffs against the
 * old list unless the old list is empty. getItemViewType maps each element to a small per-kind
 * view-type code, and onCreateViewHolder builds the row views for that code in code.
 * onBindViewHolder casts the holder back and fills it from the element and from the colours, fonts
 * and image loader held by the host. The three methods must agree on the codes within each kind,
 * and all of them read the shared items list and kind field.
 */
package unnamed

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import coil.request.CachePolicy
import coil.request.ImageRequest

import com.selrotec.R
import com.selrotec.data.model.CoverCacheKeyFactory
import com.selrotec.data.remote.MarketingCampaignConfigDto

import java.util.Objects

import kotlin.math.roundToInt

/**
 * getItemViewType, onCreateViewHolder and onBindViewHolder all switch first on kind. Their else
 * branches serve kind 3, the scanner picker, and would also catch any other value.
 */
class CameraListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Fixed by the constructor: 0 for CameraPickerView, 1 for FilmPickerView, 2 for
     * LensPickerView, 3 for ScannerPickerView. It never changes afterwards.
     */
    val kind: Byte
    /**
     * The owning picker. Each kind branch casts it back to the concrete picker class its
     * constructor took, so kind and host always come from the same constructor call.
     */
    val host: FrameLayout
    /**
     * Elements are cast per kind to HeaderBase, ErrorDisplayState, PageState or ItemKey. A list
     * built for another kind therefore fails with a ClassCastException on the first
     * getItemViewType call. setItems is the path that also notifies RecyclerView; assigning this
     * property directly does not.
     */
    var items: List<Any> = emptyList()

    // Dark-mode state of the host when the items were last set.
    var multiSelect: Boolean

    /**
     * Lens picker, kind 2. The dark-mode flag is sampled once here and afterwards changes only
     * through setItems.
     */
    constructor(d1: LensPickerView) : super() {
        kind = 2
        host = d1
        multiSelect = d1.isDarkMode()
    }

    /**
     * Film picker, kind 1. Same dark-mode sampling as the other constructors.
     */
    constructor(h: FilmPickerView) : super() {
        kind = 1
        host = h
        multiSelect = h.isDarkMode()
    }

    /**
     * Camera picker, kind 0. Same dark-mode sampling as the other constructors.
     */
    constructor(px: CameraPickerView) : super() {
        kind = 0
        host = px
        multiSelect = px.isDarkMode()
    }

    /**
     * Scanner picker, kind 3. ScannerPickerView exposes isDarkMode as a property rather than a
     * function, so no call parentheses here.
     */
    constructor(ae: ScannerPickerView) : super() {
        kind = 3
        host = ae
        multiSelect = ae.isDarkMode
    }

    /**
     * Replaces the list and the dark-mode flag c together. The first fill of an empty adapter is a
     * full refresh; later fills go through DiffUtil so only changed rows rebind and animate.
     * Example: old list empty, new list of 20 gives items set, notifyDataSetChanged, and no scroll
     * change. Old list of 20, new list with two rows inserted at the top while resting at the top,
     * gives two dispatched inserts followed by scrollToPosition(0).
     */
    fun setItems(b: List<Any>, c: Boolean) {
        // The scroll state must be read from the host's RecyclerView before anything changes,
        // because dispatching updates can move the list.
        val n = (host as FilmPickerView).recyclerView
        val c2 = multiSelect
        // True when the dark-mode flag passed in differs from the one recorded with the current
        // list. It goes to DiffItemCallback together with both lists.
        val z = c2 != c
        // Holds the list currently on screen, since items is reassigned before the diff results
        // are dispatched.
        val oldItems = items
        // Only jump back to the top when the list was resting at the top already.
        val preserve = n.scrollState == 0 && !n.canScrollVertically(-1)
        // With nothing shown there is nothing to diff against, so the list is swapped and a full
        // refresh issued. The preserve flag has no effect on this path.
        if (oldItems.isEmpty()) {
            items = b
            multiSelect = c
            notifyDataSetChanged()
            return
        }
        // The diff is computed while items still points at the old list. items and multiSelect are
        // updated before dispatchUpdatesTo, because the notifications make RecyclerView query
        // getItemCount and bind against whatever items holds at that moment.
        val ug = DiffUtil.calculateDiff(DiffItemCallback(oldItems, b, z, 3.toByte()))
        items = b
        multiSelect = c
        ug.dispatchUpdatesTo(this)
        // RecyclerView keeps the current top row anchored, so rows inserted above it would
        // otherwise stay out of sight above the viewport.
        if (preserve) {
            n.scrollToPosition(0)
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Codes only need to be distinct within one kind, and onCreateViewHolder reads the same
     * numbers. Sentinel rows are matched with == against singleton values; content rows are
     * matched by type with is. An element matching nothing is logged and given code 0, which falls
     * to each kind's default branch in onCreateViewHolder.
     */
    override fun getItemViewType(i: Int): Int {
        return when (kind.toInt()) {
            0 -> {
                // Camera picker codes. 8 is never produced here. 6, 7, 9 and 11 all share the
                // plain label holder, and 10 is the horizontal strip of the user's cameras.
                val hq1 = items[i] as HeaderBase
                when {
                    hq1 == ListItemType.CAMPAIGN_BANNER -> 1
                    hq1 is HeaderItem -> 2
                    hq1 is CameraItem -> 3
                    hq1 is MyCameras -> 10
                    hq1 == ListItemType.NONE_OPTION -> 4
                    hq1 == ListItemType.LOAD_ERROR -> 5
                    hq1 is LoadingItem -> 6
                    hq1 is MessageItem -> 7
                    hq1 == ListItemType.SEARCH_LOADING -> 9
                    hq1 == ListItemType.LOADING_MORE -> 11
                    else -> {
                        Logger2.logError()
                        0
                    }
                }
            }
            1 -> {
                // Film picker codes. 5 is never produced here, and 6 and 7 both end up as hint
                // views in onCreateViewHolder.
                val u = items[i] as ErrorDisplayState
                when {
                    u is SearchBannerItem -> 1
                    u is Header2 -> 2
                    u is ModelItem -> 3
                    u is ErrorState -> 4
                    u is CustomItem -> 6
                    u is ProUpsellItem -> 7
                    else -> {
                        Logger2.logError()
                        0
                    }
                }
            }
            2 -> {
                // Lens picker codes. A message, the loading-more sentinel and the search-loading
                // sentinel all share code 5 and one label holder; onBindViewHolder tells them
                // apart again by value.
                val nj = items[i] as PageState
                when {
                    nj is BrandHeaderItem -> 1
                    nj is LensSelection -> 2
                    nj == ListSentinel.NONE_OPTION -> 3
                    nj == ListSentinel.LOAD_ERROR -> 4
                    nj is MessageItem2 || nj == ListSentinel.LOADING_MORE || nj == ListSentinel.SEARCH_LOADING -> 5
                    else -> {
                        Logger2.logError()
                        0
                    }
                }
            }
            else -> {
                // Scanner picker codes. 4 is never produced; Message2 rows use 5, which
                // onCreateViewHolder handles in its default branch.
                val o = items[i] as ItemKey
                when {
                    o is HeaderItem2 -> 1
                    o is ChoiceModel -> 2
                    o == NoneItemKey -> 3
                    o is Message2 -> 5
                    else -> {
                        Logger2.logError()
                        0
                    }
                }
            }
        }
    }

    /**
     * Each branch works in two halves. It first resets layout params on the item view: 40 for
     * headers, 73 for content rows, 56 for loading rows, 57 for none rows, 72 for messages. It
     * then casts the holder to the class onCreateViewHolder made for the same code and fills it.
     * Holders are recycled, so every property set for one item must be set again for the next;
     * that is why visibilities and listeners are assigned in both directions rather than only when
     * needed.
     */
    override fun onBindViewHolder(j1: RecyclerView.ViewHolder, i: Int) {
        when (kind.toInt()) {
            0 -> {
                val px = host as CameraPickerView
                val hq1 = items[i] as HeaderBase
                when {
                    hq1 == ListItemType.CAMPAIGN_BANNER -> {
                        // MATCH_PARENT width and WRAP_CONTENT height, so the banner built in
                        // onCreateViewHolder sizes itself. Nothing else is bound, because its
                        // content is fixed when the holder is created.
                        j1.itemView.layoutParams = RecyclerView.LayoutParams(-1, -2)
                    }
                    hq1 is HeaderItem -> {
                        // Header rows take the item's title and brandLogoUrl, with surface and
                        // tertiary-text colours read from the holder's owner on every bind.
                        j1.itemView.layoutParams = px.createLayoutParams(40)
                        val gx = j1 as CameraHeaderViewHolder
                        val a1 = hq1.title
                        val b = hq1.brandLogoUrl
                        val b1 = gx.owner
                        gx.headerView.bind(
                            b1.getSurfaceColor(),
                            b1.getTertiaryTextColor(),
                            a1,
                            b
                        )
                    }
                    // Every colour is set again on each bind, so a row recycled after the owner's
                    // palette changes picks up the current colours.
                    hq1 is CameraItem -> {
                        j1.itemView.layoutParams = px.createLayoutParams(73)
                        val ex = j1 as CameraRowViewHolder
                        val d1 = ex.typeText
                        val c1 = ex.alternateNameText
                        val g = ex.owner
                        val a1 = hq1.camera
                        val b = hq1.selected
                        val a2 = ex.coverImage
                        val itemView = ex.itemView
                        val o = g.textStyler
                        itemView.setBackgroundColor(g.getSurfaceColor())
                        ex.titleText.setTextColor(g.getSecondaryTextColor())
                        c1.setTextColor(g.getTertiaryTextColor())
                        d1.setTextColor(g.getTertiaryTextColor())
                        val e = ex.actionImage
                        e.imageTintList = ColorStateList.valueOf(g.getTertiaryTextColor())
                        o.setStyledText(
                            ex.titleText,
                            ApiErrorParser.displayNameOf(a1, g.pickedItems),
                            FontWeight2.Semibold
                        )
                        DelayHelper.setRegularText(
                            o,
                            c1,
                            a1.alternateNameDisplayText ?: ""
                        )
                        // The text is read back from the view after setRegularText, so visibility
                        // follows what was actually displayed. A blank alternate name makes the
                        // line GONE (8) rather than leaving an empty gap.
                        val text = c1.text
                        c1.visibility = if (!text.isNullOrBlank()) 0 else 8
                        val cameraType = a1.cameraType
                        // Trimmed once for display. A null cameraType gives an empty string, and
                        // the line is then hidden by the visibility check that follows.
                        val obj2 = cameraType?.trim()?.toString()
                        DelayHelper.setRegularText(o, d1, obj2 ?: "")
                        val text1 = d1.text
                        d1.visibility = if (!text1.isNullOrBlank()) 0 else 8
                        // z is true only while the owner's oneTimeMode is non-null and the trimmed
                        // type equals the fixed string in the comparison. Such rows always show
                        // the forward chevron, and z is passed to the action icon's listener.
                        val z: Boolean = if (g.oneTimeMode != null) {
                            a1.cameraType?.trim()?.toString() == "一次性相机"
                        } else {
                            false
                        }
                        // Icon choice, traced. If z is true, the chevron. Otherwise, with the
                        // owner's multiSelect on and the row selected, the check; with multiSelect
                        // on and the row not selected, the add icon. With multiSelect off, the
                        // check if currentId equals this camera's id, otherwise the chevron. This
                        // multiSelect belongs to the owner and is not this adapter's dark-mode
                        // field.
                        val i6 = if (!z) {
                            when {
                                !g.multiSelect || !b -> {
                                    if (g.multiSelect) R.drawable.ms_add_20 else if (g.currentId != a1.id) R.drawable.ms_chevron_forward_20 else R.drawable.ms_check_20
                                }
                                else -> R.drawable.ms_check_20
                            }
                        } else {
                            R.drawable.ms_chevron_forward_20
                        }
                        e.setImageResource(i6)
                        // The action icon gets the z flag and the holder, the whole row gets tag
                        // 1, and the cover gets tag 2. Because the icon and cover are clickable
                        // children, their taps are consumed there and do not reach the row
                        // listener.
                        e.setOnClickListener(CameraModelClickListener(g, z, ex, a1))
                        ex.itemView.setOnClickListener(CameraModelClickListener(g, a1, 1.toByte()))
                        a2.setOnClickListener(CameraModelClickListener(g, a1, 2.toByte()))
                        // A recycled holder can still have a load running for the camera it showed
                        // before. Disposing it stops that image from landing on this row, and
                        // clearing the field means a row that ends up with the placeholder holds
                        // no stale request.
                        ex.coverRequest?.dispose()
                        ex.coverRequest = null
                        // Blank or whitespace-only URLs count as missing. If the resolver returns
                        // null, the trimmed URL is used as given. Example: " /a.jpg " becomes
                        // "/a.jpg" before it reaches the resolver.
                        val resolvedCoverUrl = a1.coverUrl
                            ?.trim()
                            ?.takeIf { it.isNotEmpty() }
                            ?.let {
                                UrlResolver.resolveUrlWithProcess(it, null) ?: it
                            }
                        // With no URL the placeholder is set at once, which also replaces any
                        // image left over from the previous binding.
                        if (resolvedCoverUrl == null) {
                            a2.setImageResource(R.drawable.film_cover_placeholder)
                        } else {
                            // The request is kept on the holder so the next bind can dispose it.
                            // The memory and disk keys both combine a row prefix, the camera id
                            // and the resolved URL, so a changed cover URL becomes a new cache
                            // entry. The larger my-camera cards use a different prefix and do not
                            // share entries with these 40 dp thumbnails.
                            ex.coverRequest = g.imageLoader.enqueue(
                                ImageRequest.Builder(Objects.requireNonNull(g.context))
                                    .data(resolvedCoverUrl)
                                    .placeholder(R.drawable.film_cover_placeholder)
                                    .error(R.drawable.film_cover_placeholder)
                                    .memoryCachePolicy(CachePolicy.ENABLED)
                                    .diskCachePolicy(CachePolicy.ENABLED)
                                    .memoryCacheKey("native_camera_row|${a1.id}|$resolvedCoverUrl")
                                    .diskCacheKey("native_camera_row|${a1.id}|$resolvedCoverUrl")
                                    .target(a2)
                                    .listener(CoverLoadListener(g, a1, resolvedCoverUrl))
                                    .build()
                            )
                        }
                    }
                    // Rebuilds the horizontal strip of the user's cameras from scratch on every
                    // bind. The container is emptied, then one view per camera is added: a large
                    // cover card when showCoverCards is set, otherwise a compact text chip.
                    hq1 is MyCameras -> {
                        // Row height is card height plus the vertical padding set below. Cover
                        // card width is round(clamp(screenWidthDp − 72, 252, 308) × 0.9). On a 360
                        // dp screen that is 288 × 0.9 = 259.2 → 259, height round(259 × 1.2) =
                        // 311, row 311 + 86 = 397. On a 411 dp screen the clamp gives 308, so
                        // width 277, height 332, row 418. Compact chips give 64 + 8 + 8 = 80.
                        val i2 = if (hq1.showCoverCards) {
                            val width = ((px.getScreenWidthDp() - 72).coerceIn(252, 308) * 0.9f).roundToInt()
                            (width * 1.2f).roundToInt() + 86
                        } else {
                            80
                        }
                        j1.itemView.layoutParams = px.createLayoutParams(i2)
                        val ix = j1 as HorizontalScrollViewHolder
                        val a1 = ix.container
                        a1.removeAllViews()
                        val b1 = ix.owner
                        val o = b1.textStyler
                        a1.setBackgroundColor(b1.getSurfaceColor())
                        // Top and bottom padding in dp: 28 + 58 = 86 for cover cards and 8 + 8 for
                        // chips. These are the amounts added to the row height above, so the cards
                        // fit exactly.
                        val pair = if (hq1.showCoverCards) Pair(28, 58) else Pair(8, 8)
                        a1.setPadding(b1.dp(16), b1.dp(pair.first), b1.dp(16), b1.dp(pair.second))
                        // Computed once outside the loop for the params passed when each card is
                        // added to the container. The same formula is repeated per card inside the
                        // loop.
                        val coverCardWidth = ((b1.getScreenWidthDp() - 72).coerceIn(252, 308) * 0.9f).roundToInt()
                        hq1.cameras.forEachIndexed { index, any ->
                            val showMore = hq1.multiSelect
                            val card: FrameLayout = if (hq1.showCoverCards) {
                                val width = ((b1.getScreenWidthDp() - 72).coerceIn(252, 308) * 0.9f).roundToInt()
                                val height = (width * 1.2f).roundToInt()
                                CameraCoverCard(
                                    Objects.requireNonNull(b1.context),
                                    b1.coverCardSource,
                                    any,
                                    b1.isDarkMode()
                                ).apply {
                                    // A transparent foreground with 26 dp corners and a 1 dp
                                    // translucent white stroke is drawn over the cover image and
                                    // text. clipToOutline with the matching 26 dp OutlineProvider
                                    // clips the children to the same rounded shape.
                                    foreground = DrawableUtils.colorDrawable(0).also { gradientDrawable ->
                                        gradientDrawable.cornerRadius = b1.dp(26).toFloat()
                                        gradientDrawable.setStroke(
                                            b1.dp(1),
                                            Color.argb(56, 255, 255, 255)
                                        )
                                    }
                                    clipToOutline = true
                                    outlineProvider = OutlineProvider(b1.dp(26).toFloat(), 0.toByte())
                                    setOnClickListener(CameraClickListener(showMore, b1, any, 1.toByte()))
                                    // Vertical stack (orientation 1) with 18/16/18/12 dp padding:
                                    // the name in white at up to two lines, the optional type
                                    // line, then the cover image.
                                    addView(LinearLayout(context).apply {
                                        orientation = 1
                                        setPadding(
                                            b1.dp(18),
                                            b1.dp(16),
                                            b1.dp(18),
                                            b1.dp(12)
                                        )
                                        addView(TextView(context).apply {
                                            o.setStyledText(
                                                this,
                                                ApiErrorParser.displayNameOf(any, b1.pickedItems),
                                                FontWeight2.Semibold
                                            )
                                            textSize = 26f
                                            setTextColor(-1)
                                            maxLines = 2
                                            ellipsize = TextUtils.TruncateAt.END
                                        })
                                        // The type line is added only when the trimmed type is
                                        // non-empty, so a missing type leaves no gap above the
                                        // image.
                                        any.cameraType?.trim()?.takeIf { it.isNotEmpty() }?.let { cameraType1 ->
                                            addView(TextView(context).apply {
                                                DelayHelper.setRegularText(o, this, cameraType1)
                                                textSize = 12f
                                                setTextColor(Color.argb(224, 255, 255, 255))
                                                maxLines = 3
                                                ellipsize = TextUtils.TruncateAt.END
                                            })
                                        }
                                        addView(ImageView(context).apply {
                                            scaleType = ImageView.ScaleType.FIT_CENTER
                                            // Same trimming and resolver fallback as the list
                                            // rows, with its own cache prefix. The image fits
                                            // centred inside whatever height remains.
                                            val resolvedCoverUrl = any.coverUrl
                                                ?.trim()
                                                ?.takeIf { it.isNotEmpty() }
                                                ?.let {
                                                    UrlResolver.resolveUrlWithProcess(it, null) ?: it
                                                }
                                            if (resolvedCoverUrl == null) {
                                                setImageResource(R.drawable.film_cover_placeholder)
                                            } else {
                                                b1.imageLoader.enqueue(
                                                    ImageRequest.Builder(
                                                        Objects.requireNonNull(
                                                            b1.context
                                                        )
                                                    )
                                                        .data(resolvedCoverUrl)
                                                        .placeholder(R.drawable.film_cover_placeholder)
                                                        .error(R.drawable.film_cover_placeholder)
                                                        .memoryCachePolicy(CachePolicy.ENABLED)
                                                        .diskCachePolicy(CachePolicy.ENABLED)
                                                        .memoryCacheKey("native_my_camera_large|${any.id}|$resolvedCoverUrl")
                                                        .diskCacheKey("native_my_camera_large|${any.id}|$resolvedCoverUrl")
                                                        .target(this)
                                                        .listener(
                                                            LargeCoverLoadListener(
                                                                b1,
                                                                any,
                                                                resolvedCoverUrl
                                                            )
                                                        )
                                                        .build()
                                                )
                                            }
                                        }, LinearLayout.LayoutParams(-1, 0, 1.0f).apply {
                                            // Height 0 with weight 1 makes the cover image take
                                            // all vertical space left after the text lines, plus
                                            // an 8 dp gap above it.
                                            topMargin = b1.dp(8)
                                        })
                                    }, FrameLayout.LayoutParams(-1, -1))
                                    // The overflow button sits in the top-right corner (8388661 is
                                    // Gravity.TOP or Gravity.END), 44 dp square with 2 dp margins.
                                    // It passes itself and the camera to CameraModelClickListener2
                                    // with tag 1, while the chip variant uses tag 0.
                                    if (showMore) {
                                        addView(ImageButton(context).apply {
                                            setImageResource(R.drawable.ms_more_vert_20)
                                            imageTintList = ColorStateList.valueOf(-1)
                                            background = CameraPickerView.createRippleBackground()
                                            setPadding(
                                                b1.dp(12),
                                                b1.dp(12),
                                                b1.dp(12),
                                                b1.dp(12)
                                            )
                                            contentDescription = "更多"
                                            setOnClickListener(CameraModelClickListener2(b1, this, any, 1.toByte()))
                                        }, FrameLayout.LayoutParams(b1.dp(44), b1.dp(44), 8388661).apply {
                                            topMargin = b1.dp(2)
                                            rightMargin = b1.dp(2)
                                        })
                                    }
                                    // These params are replaced by the ones passed when the card
                                    // is added to the container below, which are built from
                                    // coverCardWidth.
                                    layoutParams = LinearLayout.LayoutParams(
                                        b1.dp(width),
                                        b1.dp(height)
                                    )
                                }
                            } else {
                                // Compact chip: at least 120 dp wide and otherwise as wide as its
                                // text, with a 16 dp rounded background that is dark grey or white
                                // depending on dark mode and has a faint stroke.
                                FrameLayout(b1.context).apply {
                                    minimumWidth = b1.dp(120)
                                    background = GradientDrawable().apply {
                                        setColor(
                                            if (b1.isDarkMode()) Color.rgb(34, 34, 36)
                                            else Color.WHITE
                                        )
                                        cornerRadius = b1.dp(16).toFloat()
                                        setStroke(
                                            b1.dp(1),
                                            if (b1.isDarkMode()) {
                                                Color.argb(64, 255, 255, 255)
                                            } else {
                                                Color.argb(30, 0, 0, 0)
                                            }
                                        )
                                    }
                                    clipToOutline = true
                                    outlineProvider = OutlineProvider(b1.dp(16).toFloat(), 0.toByte())
                                    addView(LinearLayout(context).apply {
                                        orientation = 1
                                        // Gravity 16 is CENTER_VERTICAL, so one- and two-line
                                        // chips keep their text centred in the 64 dp height.
                                        gravity = 16
                                        // The right padding grows from 14 to 42 dp when the
                                        // overflow button is shown, leaving room for its 38 dp
                                        // width plus a 4 dp gap.
                                        setPadding(
                                            b1.dp(14),
                                            b1.dp(10),
                                            if (showMore) b1.dp(42) else b1.dp(14),
                                            b1.dp(10)
                                        )
                                        addView(TextView(context).apply {
                                            o.setStyledText(
                                                this,
                                                ApiErrorParser.displayNameOf(any, b1.pickedItems),
                                                FontWeight2.Medium
                                            )
                                            textSize = 14f
                                            setTextColor(b1.getSecondaryTextColor())
                                            maxLines = 2
                                            ellipsize = TextUtils.TruncateAt.END
                                        })
                                        any.cameraType?.trim()?.takeIf { it.isNotEmpty() }?.let { cameraType1 ->
                                            addView(TextView(context).apply {
                                                DelayHelper.setRegularText(o, this, cameraType1)
                                                textSize = 11f
                                                setTextColor(b1.getTertiaryTextColor())
                                                maxLines = 2
                                                ellipsize = TextUtils.TruncateAt.END
                                            })
                                        }
                                        // The click listener sits on the inner text column, not
                                        // the chip. The overflow button is added later and so lies
                                        // above it, and takes its own taps.
                                        setOnClickListener(CameraClickListener(showMore, b1, any, 0.toByte()))
                                    }, FrameLayout.LayoutParams(-2, -1))
                                    if (showMore) {
                                        addView(ImageButton(context).apply {
                                            setImageResource(R.drawable.ms_more_vert_20)
                                            imageTintList =
                                                ColorStateList.valueOf(b1.getSecondaryTextColor())
                                            background = CameraPickerView.createRippleBackground()
                                            setPadding(b1.dp(9), b1.dp(9), b1.dp(9), b1.dp(9))
                                            contentDescription = "更多"
                                            setOnClickListener(
                                                CameraModelClickListener2(b1, this, any, 0.toByte())
                                            )
                                        }, FrameLayout.LayoutParams(b1.dp(38), b1.dp(38), 8388661))
                                    }
                                }
                            }
                            // Cover cards get dp(coverCardWidth) by dp(round(coverCardWidth ×
                            // 1.2)); chips wrap their width at 64 dp tall. Only cards after the
                            // first get a left gap of 14 or 8 dp, so the strip starts flush with
                            // the container padding.
                            a1.addView(
                                card,
                                LinearLayout.LayoutParams(
                                    if (hq1.showCoverCards) b1.dp(coverCardWidth) else -2,
                                    if (hq1.showCoverCards) b1.dp((coverCardWidth * 1.2f).roundToInt()) else b1.dp(64)
                                ).apply {
                                    if (index > 0) {
                                        leftMargin = if (hq1.showCoverCards) {
                                            b1.dp(14)
                                        } else {
                                            b1.dp(8)
                                        }
                                    }
                                }
                            )
                        }
                    }
                    // The none row's label and check mark are fixed in onCreateViewHolder; binding
                    // only restores its 57 height.
                    hq1 == ListItemType.NONE_OPTION -> {
                        j1.itemView.layoutParams = px.createLayoutParams(57)
                    }
                    // Fixed strings fill the error block; only colours and fonts come from the
                    // owner. No layout params are set here, so the block keeps whatever it had
                    // when added.
                    hq1 == ListItemType.LOAD_ERROR -> {
                        val fx = j1 as CameraErrorViewHolder
                        val b = fx.subtitleText
                        val a1 = fx.titleText
                        val c1 = fx.owner
                        val o = c1.textStyler
                        a1.setTextColor(c1.getSecondaryTextColor())
                        b.setTextColor(c1.getTertiaryTextColor())
                        o.setStyledText(a1, "相机列表加载失败", FontWeight2.Medium)
                        DelayHelper.setRegularText(o, b, "请检查网络连接或稍后再试。")
                    }
                    // LoadingItem and MessageItem render the same way: the item's label in the
                    // 72-high label holder.
                    hq1 is LoadingItem -> {
                        j1.itemView.layoutParams = px.createLayoutParams(72)
                        (j1 as LabelViewHolder).bindLabel(hq1.label)
                    }
                    hq1 is MessageItem -> {
                        j1.itemView.layoutParams = px.createLayoutParams(72)
                        (j1 as LabelViewHolder).bindLabel(hq1.label)
                    }
                    // Binding this row is what requests the next search page, provided the picker
                    // is not already loading and reports more results. The work is posted rather
                    // than run, because RecyclerView does not allow adapter changes while it is
                    // binding.
                    hq1 == ListItemType.SEARCH_LOADING -> {
                        j1.itemView.layoutParams = px.createLayoutParams(56)
                        (j1 as LabelViewHolder).bindLabel("正在搜索相机…")
                        if (!px.isLoading && px.searchHasMore) {
                            px.post(PostLayoutHandler(px, 1.toByte()))
                        }
                    }
                    // Same pattern for the plain model list, guarded by isLoadingMore and
                    // hasMoreModels and posted with a different tag.
                    hq1 == ListItemType.LOADING_MORE -> {
                        j1.itemView.layoutParams = px.createLayoutParams(56)
                        (j1 as LabelViewHolder).bindLabel("正在加载相机…")
                        if (!px.isLoadingMore && px.hasMoreModels) {
                            px.post(PostLayoutHandler(px, 2.toByte()))
                        }
                    }
                    else -> {
                        Logger2.logError()
                    }
                }
            }
            1 -> {
                val h = host as FilmPickerView
                val u = items[i] as ErrorDisplayState
                when {
                    u is SearchBannerItem -> {
                        j1.itemView.layoutParams = RecyclerView.LayoutParams(-1, -2)
                    }
                    u is Header2 -> {
                        // Film rows convert the 40, 73 and 56 heights through h.toPx and build
                        // RecyclerView.LayoutParams directly, with full width.
                        j1.itemView.layoutParams = RecyclerView.LayoutParams(-1, h.toPx(40))
                        val d1 = j1 as FilmHeaderViewHolder
                        val q = u
                        val a1 = q.title
                        val b = q.brandLogoUrl
                        val b1 = d1.owner
                        d1.headerView.bind(
                            FilmPickerView.headerBackgroundOf(b1),
                            FilmPickerView.tertiaryTextColorOf(b1),
                            a1,
                            b
                        )
                    }
                    // Film row: title, film type, pro badge, extra-cover badge and cover
                    // thumbnail, each set again on every bind.
                    u is ModelItem -> {
                        j1.itemView.layoutParams = RecyclerView.LayoutParams(-1, h.toPx(73))
                        val g = j1 as FilmCardHolder
                        val e = g.filmTypeText
                        val a1 = u.film
                        val b = g.coverImage
                        val c1 = g.coverCountBadge
                        val d1 = g.titleText
                        val i2 = g.owner
                        val l = i2.textStyler
                        // Disposed before anything else, so a slow load for the previous film
                        // cannot overwrite this row.
                        g.coverRequest?.dispose()
                        g.coverRequest = null
                        g.itemView.setBackgroundColor(FilmPickerView.surfaceColorOf(i2))
                        d1.setTextColor(FilmPickerView.secondaryTextColorOf(i2))
                        e.setTextColor(FilmPickerView.tertiaryTextColorOf(i2))
                        l.setStyledText(d1, a1.displayName, FontWeight2.Semibold)
                        val displayName = a1.filmType?.displayName
                        DelayHelper.setRegularText(l, e, displayName ?: "")
                        val text = e.text
                        e.visibility = if (!text.isNullOrBlank()) 0 else 8
                        // The pro badge is visible (0) only for films with requiresPro, otherwise
                        // GONE (8).
                        g.proBadge.visibility = if (a1.requiresPro) 0 else 8
                        // The extra-cover badge can only show when the film has more than one
                        // cover URL; with zero or one it is always GONE.
                        val size = a1.coverUrls?.size ?: 0
                        c1.visibility = if (size > 1) {
                            val context = i2.context
                            val id = a1.id
                            // The dismissal count lives in the selrotec_create_roll preferences
                            // under a per-film key, and 0 or absent means never dismissed.
                            // Example: 3 covers with a stored 3 hides the badge; a stored 2 or
                            // nothing shows it. Adding covers after a dismissal therefore brings
                            // the badge back.
                            val i4 = context.getSharedPreferences("selrotec_create_roll", 0).getInt(
                                "CreateFilmRoll.coverBadgeDismissedAtCount.$id",
                                0
                            )
                            val integer = if (i4 > 0) Integer.valueOf(i4) else null
                            if (integer == null || integer.toInt() != size) 0 else 8
                        } else {
                            8
                        }
                        // The badge counts covers beyond the first: 3 covers show "2". A null list
                        // is treated as one cover and shows "0", though the badge is hidden in
                        // that case anyway.
                        l.setStyledText(
                            c1,
                            Math.max(0, (a1.coverUrls?.size ?: 1) - 1).toString(),
                            FontWeight2.Medium
                        )
                        // The row, the action button and the cover frame each get their own
                        // listener. Tags 0 and 1 distinguish row and cover taps on
                        // FilmRowClickListener, and the action button also receives the holder.
                        g.itemView.setOnClickListener(FilmRowClickListener(i2, a1, 0.toByte()))
                        g.actionButton.setOnClickListener(DialogClickHandler2(i2, a1, g, 2.toByte()))
                        g.coverFrame.setOnClickListener(FilmRowClickListener(i2, a1, 1.toByte()))
                        val context2 = i2.context
                        // resolveIntroCoverUrl picks the URL from the film and the owner's
                        // showBanner flag. Unlike the camera rows, both a blank result and a null
                        // from the resolver fall back to the placeholder.
                        val resolvedCoverUrl = resolveIntroCoverUrl(
                            context2,
                            a1,
                            i2.showBanner
                        )
                            ?.takeIf { it.isNotBlank() }
                            ?.let {
                                UrlResolver.resolveUrlWithProcess(it, null)
                            }
                        if (resolvedCoverUrl == null) {
                            b.setImageResource(R.drawable.film_cover_placeholder)
                        } else {
                            // The target size, 40 converted to pixels and never less than 32, is
                            // passed to CoverCacheKeyFactory for both the memory and disk keys.
                            val coerceAtLeast = i2.toPx(40).coerceAtLeast(32)
                            g.coverRequest = i2.imageLoader.enqueue(
                                ImageRequest.Builder(Objects.requireNonNull(i2.context))
                                    .data(resolvedCoverUrl)
                                    .placeholder(R.drawable.film_cover_placeholder)
                                    .error(R.drawable.film_cover_placeholder)
                                    .memoryCachePolicy(CachePolicy.ENABLED)
                                    .diskCachePolicy(CachePolicy.ENABLED)
                                    .memoryCacheKey(
                                        CoverCacheKeyFactory.forModelCover(
                                            resolvedCoverUrl,
                                            a1,
                                            coerceAtLeast
                                        )
                                    )
                                    .diskCacheKey(
                                        CoverCacheKeyFactory.forModelCover(
                                            resolvedCoverUrl,
                                            a1,
                                            coerceAtLeast
                                        )
                                    )
                                    .target(b)
                                    .listener(FilmCoverLoadListener(i2, a1, resolvedCoverUrl))
                                    .build()
                            )
                        }
                    }
                    // Title, subtitle and diagnostics visibility all come from the ErrorState
                    // item, so one holder type serves different failures.
                    u is ErrorState -> {
                        val c1 = j1 as ErrorStateViewHolder
                        val p = u
                        val l = c1.owner.textStyler
                        l.setStyledText(c1.titleText, p.title, FontWeight2.Medium)
                        DelayHelper.setRegularText(l, c1.subtitleText, p.subtitle)
                        c1.diagnosticsView.visibility = if (p.showDiagnostics) 0 else 8
                    }
                    // Nothing to bind; the hint view made for code 6 is shown as created.
                    u is CustomItem -> Unit
                    // The hint text is set through an as? cast, so an item view that is not a
                    // TextView just keeps its content. A null proStatusProvider counts as false.
                    // showProUpsell is set before posting, so later rebinds of this row do not
                    // post TaggedRunnable again while it stays true.
                    u is ProUpsellItem -> {
                        j1.itemView.layoutParams = RecyclerView.LayoutParams(-1, h.toPx(56))
                        (j1.itemView as? TextView)?.text = "正在加载胶卷型号…"
                        if (!h.showProUpsell && h.proStatusProvider?.invoke(null) == true) {
                            h.showProUpsell = true
                            h.post(TaggedRunnable(h, 1.toByte()))
                        }
                    }
                    else -> {
                        Logger2.logError()
                    }
                }
            }
            2 -> {
                val d1 = host as LensPickerView
                val nj = items[i] as PageState
                when {
                    nj is BrandHeaderItem -> {
                        // Lens headers use createLayoutParams like the camera picker and take
                        // their colours from LensPickerView's static accessors applied to the
                        // holder's delegate.
                        j1.itemView.layoutParams = d1.createLayoutParams(40)
                        val x = j1 as ItemViewHolder
                        val kj = nj
                        val a1 = kj.title
                        val b = kj.brandLogoUrl
                        val b1 = x.delegate
                        x.itemView.bind(
                            LensPickerView.headerBackgroundOf(b1),
                            LensPickerView.secondaryTextOf(b1),
                            a1,
                            b
                        )
                    }
                    // Lens row: name, optional parameter summary and a check mark tinted with the
                    // accent colour.
                    nj is LensSelection -> {
                        j1.itemView.layoutParams = d1.createLayoutParams(73)
                        val z = j1 as LensRowViewHolder
                        val b = z.summaryText
                        val lj = nj
                        val a1 = lj.lens
                        val b1 = lj.selected
                        val c1 = z.checkImage
                        val d2 = z.owner
                        val g = d2.fontProvider
                        z.itemView.setBackgroundColor(LensPickerView.rowBgOf(d2))
                        z.titleText.setTextColor(LensPickerView.primaryTextOf(d2))
                        b.setTextColor(LensPickerView.secondaryTextOf(d2))
                        g.setStyledText(z.titleText, a1.displayName, FontWeight2.Semibold)
                        // Example: focal length "50mm" and aperture "f/1.8" give "50mm f/1.8".
                        // With both null the join is empty, which ifEmpty turns into null, so the
                        // summary line is hidden.
                        val parameterSummary = listOfNotNull(a1.focalLength, a1.aperture).joinToString(" ").ifEmpty { null }
                        DelayHelper.setRegularText(g, b, parameterSummary ?: "")
                        b.visibility = if (parameterSummary != null) 0 else 8
                        c1.setImageResource(R.drawable.ms_check_20)
                        c1.imageTintList = ColorStateList.valueOf(LensPickerView.accentOf(d2))
                        // The check mark is INVISIBLE (4) rather than GONE when unselected, so the
                        // text column keeps the same width on every row.
                        c1.visibility = if (b1) 0 else 4
                        // A tap hands the lens to ClickHandler2 with tag 9; the scanner rows reuse
                        // the same class with tag 19.
                        z.itemView.setOnClickListener(ClickHandler2(d2, a1, 9.toByte()))
                    }
                    nj == ListSentinel.NONE_OPTION -> {
                        j1.itemView.layoutParams = d1.createLayoutParams(57)
                    }
                    // Same layout as the camera error block: fixed texts, colours and fonts from
                    // the owner, and no layout params set on bind.
                    nj == ListSentinel.LOAD_ERROR -> {
                        val w = j1 as TwoTextViewHolder
                        val b = w.secondaryText
                        val a1 = w.primaryText
                        val c1 = w.owner
                        val g = c1.fontProvider
                        a1.setTextColor(LensPickerView.primaryTextOf(c1))
                        b.setTextColor(LensPickerView.secondaryTextOf(c1))
                        g.setStyledText(a1, "镜头列表加载失败", FontWeight2.Medium)
                        DelayHelper.setRegularText(g, b, "请检查网络连接或稍后再试。")
                    }
                    // MessageItem2 carries its own text in value; the two sentinels below supply
                    // fixed labels instead.
                    nj is MessageItem2 -> {
                        j1.itemView.layoutParams = d1.createLayoutParams(72)
                        (j1 as LensMessageViewHolder).bindLabel(nj.value)
                    }
                    nj == ListSentinel.LOADING_MORE -> {
                        j1.itemView.layoutParams = d1.createLayoutParams(56)
                        (j1 as LensMessageViewHolder).bindLabel("正在加载更多镜头…")
                        // Binding the loading-more row posts a RenderRetryTask with tag 1 when the
                        // picker is not loading and reports more lenses. Posting keeps adapter
                        // changes out of the bind pass.
                        if (!d1.isLoadingMore && d1.hasMoreLenses) {
                            d1.post(RenderRetryTask(d1, 1.toByte()))
                        }
                    }
                    nj == ListSentinel.SEARCH_LOADING -> {
                        j1.itemView.layoutParams = d1.createLayoutParams(56)
                        (j1 as LensMessageViewHolder).bindLabel("正在搜索更多镜头…")
                        // The search variant posts with tag 2 and is guarded by searchFailed being
                        // false and hasNoneOption being true.
                        if (!d1.searchFailed && d1.hasNoneOption) {
                            d1.post(RenderRetryTask(d1, 2.toByte()))
                        }
                    }
                    else -> Logger2.logError()
                }
            }
            else -> {
                val ae = host as ScannerPickerView
                val o = items[i] as ItemKey
                when {
                    o is HeaderItem2 -> {
                        // Scanner rows convert heights with dpToPx and build full-width
                        // RecyclerView.LayoutParams directly.
                        j1.itemView.layoutParams = RecyclerView.LayoutParams(-1, ae.dpToPx(40))
                        val xd = j1 as ScannerHeaderViewHolder
                        val a1 = o.title
                        val b = xd.owner
                        // Scanner headers pass no logo, and pick the text colour inline from two
                        // fixed greys according to isDarkMode rather than through a host accessor.
                        xd.headerView.bind(
                            b.backgroundColor,
                            if (b.isDarkMode) Color.rgb(202, 196, 208) else Color.rgb(73, 69, 79),
                            a1,
                            null
                        )
                    }
                    // Scanner row: label, optional shop tag and a check mark.
                    o is ChoiceModel -> {
                        j1.itemView.layoutParams = RecyclerView.LayoutParams(-1, ae.dpToPx(73))
                        val zd = j1 as ScannerRowViewHolder
                        val m = o
                        val a1 = m.label
                        val b = m.value
                        val c1 = m.shopPreferred
                        val b1 = zd.checkImage
                        val d1 = zd.owner
                        zd.itemView.setBackgroundColor(d1.backgroundColor)
                        zd.titleText.setTextColor(d1.textColor)
                        d1.themeHelper.setStyledText(zd.titleText, a1, FontWeight2.Semibold)
                        // The shop tag is created GONE and shown here only for shopPreferred
                        // items.
                        zd.shopSupportTag.visibility = if (c1) 0 else 8
                        b1.setImageResource(R.drawable.ms_check_20)
                        b1.imageTintList = ColorStateList.valueOf(d1.accentColor)
                        // A row shows its check when its value equals the owner's queryText; the
                        // none row created further down shows its check when queryText is empty.
                        b1.visibility = if (d1.queryText == b) 0 else 4
                        zd.itemView.setOnClickListener(ClickHandler2(d1, b, 19.toByte()))
                    }
                    o == NoneItemKey -> {
                        j1.itemView.layoutParams = RecyclerView.LayoutParams(-1, ae.dpToPx(57))
                    }
                    // Message rows colour their text with the same two greys as the header and set
                    // the item's value as regular text.
                    o is Message2 -> {
                        j1.itemView.layoutParams = RecyclerView.LayoutParams(-1, ae.dpToPx(72))
                        val yd = j1 as TextViewHolder2
                        val a1 = yd.textView
                        val a2 = o.value
                        val b = yd.adapter
                        a1.setTextColor(if (b.isDarkMode) Color.rgb(202, 196, 208) else Color.rgb(73, 69, 79))
                        DelayHelper.setRegularText(b.themeHelper, a1, a2)
                    }
                    else -> {
                        Logger2.logError()
                    }
                }
            }
        }
    }

    /**
     * Builds each holder's views entirely in code. Content that never varies, such as fixed
     * labels, the retry button and the none-row check, is set here once. Anything that varies per
     * item is left to onBindViewHolder, which also sets most layout params.
     */
    override fun onCreateViewHolder(group: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return when (kind.toInt()) {
            0 -> {
                val px = host as CameraPickerView
                val o = px.textStyler
                when (i) {
                    1 -> {
                        // The campaign is read when the holder is created, so a change in campaign
                        // config shows only on a newly created banner holder. With no campaign,
                        // the headline falls back to the picker's searchText, the button text to a
                        // fixed label, and a pro badge image is added to the button.
                        val dto: MarketingCampaignConfigDto? =
                            SelrotecUtils3.parseCampaign(px.context, "camera_cover")
                        val layout = FrameLayout(px.context).apply {
                            setPadding(px.dp(16), px.dp(4), px.dp(16), px.dp(8))
                        }
                        // The content row is horizontal: a weighted white headline of up to two
                        // lines, a 12 dp gap, then a rounded pill button that wraps its content.
                        val content = LinearLayout(layout.context).apply {
                            orientation = LinearLayout.HORIZONTAL
                            gravity = android.view.Gravity.CENTER_VERTICAL
                            setPadding(px.dp(16), px.dp(10), px.dp(16), px.dp(10))
                            addView(
                                TextView(context).apply {
                                    o.setStyledText(
                                        this,
                                        dto?.headline ?: px.searchText,
                                        FontWeight2.Medium
                                    )
                                    textSize = 13f
                                    setTextColor(-1)
                                    maxLines = 2
                                },
                                LinearLayout.LayoutParams(0, -2, 1f).apply {
                                    rightMargin = px.dp(12)
                                }
                            )
                            addView(
                                LinearLayout(context).apply {
                                    orientation = LinearLayout.HORIZONTAL
                                    gravity = android.view.Gravity.CENTER
                                    setPadding(px.dp(10), px.dp(6), px.dp(10), px.dp(6))
                                    background = GradientDrawable().apply {
                                        setColor(
                                            if (px.isDarkMode()) -1
                                            else Color.argb(235, 255, 255, 255)
                                        )
                                        cornerRadius = px.dp(18).toFloat()
                                    }
                                    // The pill gets its own DialogClickHandler2 with tag 0, so its
                                    // taps are handled there and not by the banner listener with
                                    // tag 1.
                                    setOnClickListener(
                                        DialogClickHandler2(dto, this, px, 0.toByte())
                                    )
                                    addView(
                                        TextView(context).apply {
                                            o.setStyledText(
                                                this,
                                                dto?.ctaText ?: "成为",
                                                FontWeight2.Medium
                                            )
                                            textSize = 13f
                                            setTextColor(Color.rgb(28, 28, 30))
                                        }
                                    )
                                    if (dto == null) {
                                        addView(
                                            ImageView(context).apply {
                                                setImageResource(R.drawable.pro_badge)
                                                adjustViewBounds = true
                                            },
                                            LinearLayout.LayoutParams(
                                                -2,
                                                px.dp(16)
                                            ).apply {
                                                leftMargin = px.dp(4)
                                            }
                                        )
                                    }
                                },
                                LinearLayout.LayoutParams(-2, -2)
                            )
                        }
                        // Banner card: at least 40 dp tall, with a 12 dp rounded background
                        // coloured by dark mode and clipped to the same radius through its
                        // outline.
                        val banner = HeightContentLayout(Objects.requireNonNull(layout.context)).apply {
                            minimumHeight = px.dp(40)
                            background = GradientDrawable().apply {
                                setColor(
                                    if (px.isDarkMode()) Color.rgb(33, 31, 38) else Color.rgb(243, 237, 247)
                                )
                                cornerRadius = px.dp(12).toFloat()
                            }
                            clipToOutline = true
                            outlineProvider = OutlineProvider(px.dp(12).toFloat(), 0.toByte())
                        }
                        // The background image fills the banner and is chosen by whether a
                        // campaign was parsed; the content row is stacked on top of it.
                        banner.addView(
                            ImageView(banner.context).apply {
                                scaleType = ImageView.ScaleType.CENTER_CROP
                                setImageResource(
                                    if (dto != null) R.drawable.marketing_campaign_banner
                                    else R.drawable.camera_cover_coupon
                                )
                            },
                            FrameLayout.LayoutParams(
                                -1,
                                -1
                            )
                        )
                        banner.addView(
                            content,
                            FrameLayout.LayoutParams(
                                -1,
                                -1
                            )
                        )
                        banner.setOnClickListener(
                            DialogClickHandler2(dto, banner, px, 1.toByte())
                        )
                        // setHeightContent is given the text row, and the banner itself is added
                        // with MATCH_PARENT width and WRAP_CONTENT height.
                        banner.setHeightContent(content)
                        layout.addView(
                            banner,
                            FrameLayout.LayoutParams(
                                -1,
                                -2
                            )
                        )
                        SimpleViewHolder(layout)
                    }
                    2 -> CameraHeaderViewHolder(
                        px,
                        BrandHeaderView(Objects.requireNonNull(px.context))
                    )
                    // Vertical layout: a content row that takes all height except the divider,
                    // then a 1 px divider. The content row holds a 40 dp cover clipped by
                    // CircleOutlineProvider, a weighted column of three single-line texts, and a
                    // 32 × 40 dp action icon. Each of these views is given an id.
                    3 -> CameraRowViewHolder(
                        px,
                        LinearLayout(px.context).apply {
                            orientation = LinearLayout.VERTICAL
                            // Ripple with a faint black highlight over the picker's surface
                            // colour. The surface colour is captured when the holder is created.
                            background = RippleDrawable(
                                ColorStateList.valueOf(Color.argb(28, 0, 0, 0)),
                                DrawableUtils.colorDrawable(px.getSurfaceColor()),
                                null
                            )
                            addView(
                                LinearLayout(context).apply {
                                    orientation = LinearLayout.HORIZONTAL
                                    gravity = android.view.Gravity.CENTER_VERTICAL
                                    setPadding(px.dp(16), 0, px.dp(12), 0)
                                    addView(
                                        ImageView(context).apply {
                                            id = R.id.camera_row_cover_image
                                            scaleType = ImageView.ScaleType.CENTER_CROP
                                            setBackgroundColor(0)
                                            clipToOutline = true
                                            outlineProvider = CircleOutlineProvider(px, 2.toByte())
                                        },
                                        LinearLayout.LayoutParams(px.dp(40), px.dp(40))
                                            .apply { rightMargin = px.dp(12) }
                                    )
                                    addView(
                                        LinearLayout(context).apply {
                                            orientation = LinearLayout.VERTICAL
                                            gravity = android.view.Gravity.CENTER_VERTICAL
                                            addView(
                                                TextView(context).apply {
                                                    id = R.id.camera_row_title_text
                                                    textSize = 16f
                                                    typeface = o.getTypeface(FontWeight2.Semibold)
                                                    maxLines = 1
                                                    ellipsize = TextUtils.TruncateAt.END
                                                }
                                            )
                                            addView(
                                                TextView(context).apply {
                                                    id = R.id.camera_row_film_model_text
                                                    textSize = 13f
                                                    o.applyRegular(this)
                                                    maxLines = 1
                                                    ellipsize = TextUtils.TruncateAt.END
                                                }
                                            )
                                            addView(
                                                TextView(context).apply {
                                                    id = R.id.camera_row_status_text
                                                    textSize = 13f
                                                    o.applyRegular(this)
                                                    maxLines = 1
                                                    ellipsize = TextUtils.TruncateAt.END
                                                }
                                            )
                                        },
                                        LinearLayout.LayoutParams(0, -1, 1f)
                                    )
                                    addView(
                                        ImageView(context).apply {
                                            id = R.id.camera_row_action_image
                                            scaleType = ImageView.ScaleType.CENTER
                                            setPadding(px.dp(4), 0, px.dp(4), 0)
                                        },
                                        LinearLayout.LayoutParams(px.dp(32), px.dp(40))
                                    )
                                },
                                LinearLayout.LayoutParams(-1, 0, 1f)
                            )
                            // The divider is 1 pixel high, not 1 dp, inset 16 dp on each side,
                            // with a colour chosen by dark mode.
                            addView(
                                View(context).apply {
                                    setBackgroundColor(
                                        if (px.isDarkMode()) Color.argb(90, 84, 84, 88)
                                        else Color.argb(72, 60, 60, 67)
                                    )
                                },
                                LinearLayout.LayoutParams(-1, 1).apply {
                                    leftMargin = px.dp(16)
                                    rightMargin = px.dp(16)
                                }
                            )
                        }
                    )
                    // The check is visible only if the picker has no currentId when this holder is
                    // created, and onBindViewHolder does not revisit it. The whole row uses
                    // ClickHandler with tag 0.
                    4 -> SimpleViewHolder(
                        LinearLayout(px.context).apply {
                            orientation = LinearLayout.VERTICAL
                            background = RippleDrawable(
                                ColorStateList.valueOf(Color.argb(28, 0, 0, 0)),
                                DrawableUtils.colorDrawable(px.getSurfaceColor()),
                                null
                            )
                            addView(
                                LinearLayout(context).apply {
                                    gravity = android.view.Gravity.CENTER_VERTICAL
                                    setPadding(px.dp(16), 0, px.dp(12), 0)
                                    addView(
                                        TextView(context).apply {
                                            DelayHelper.setRegularText(o, this, "不选")
                                            textSize = 16f
                                            gravity = android.view.Gravity.CENTER_VERTICAL
                                            setTextColor(px.getSecondaryTextColor())
                                        },
                                        LinearLayout.LayoutParams(0, -1, 1f)
                                    )
                                    addView(
                                        ImageView(context).apply {
                                            scaleType = ImageView.ScaleType.CENTER
                                            imageTintList = ColorStateList.valueOf(
                                                if (px.isDarkMode()) Color.rgb(208, 188, 255)
                                                else Color.rgb(103, 80, 164)
                                            )
                                            setImageResource(R.drawable.ms_check_20)
                                            visibility = if (px.currentId == null) 0 else 4
                                        },
                                        LinearLayout.LayoutParams(px.dp(32), -1)
                                    )
                                },
                                LinearLayout.LayoutParams(-1, 0, 1f)
                            )
                            addView(
                                View(context).apply {
                                    setBackgroundColor(
                                        if (px.isDarkMode()) Color.argb(90, 84, 84, 88) else Color.argb(
                                            72,
                                            60,
                                            60,
                                            67
                                        )
                                    )
                                },
                                LinearLayout.LayoutParams(-1, 1).apply {
                                    leftMargin = px.dp(16)
                                    rightMargin = px.dp(16)
                                }
                            )
                            setOnClickListener(ClickHandler(px, 0.toByte()))
                        }
                    )
                    // Error block with 90 dp of top padding. The title and subtitle views have ids
                    // and are filled on bind, and the retry button uses ClickHandler with tag 1.
                    5 -> CameraErrorViewHolder(
                        px,
                        LinearLayout(px.context).apply {
                            orientation = LinearLayout.VERTICAL
                            gravity = android.view.Gravity.CENTER
                            setPadding(px.dp(24), px.dp(90), px.dp(24), px.dp(24))
                            addView(
                                TextView(context).apply {
                                    id = R.id.camera_error_title
                                    textSize = 18f
                                    gravity = android.view.Gravity.CENTER
                                }
                            )
                            addView(
                                TextView(context).apply {
                                    id = R.id.camera_error_subtitle
                                    textSize = 15f
                                    gravity = android.view.Gravity.CENTER
                                    setPadding(0, px.dp(8), 0, px.dp(20))
                                }
                            )
                            addView(
                                TextView(context).apply {
                                    o.setStyledText(this, "重新加载", FontWeight2.Medium)
                                    textSize = 16f
                                    gravity = android.view.Gravity.CENTER
                                    setPadding(px.dp(22), px.dp(10), px.dp(22), px.dp(10))
                                    background = GradientDrawable().apply {
                                        setColor(
                                            if (px.isDarkMode()) Color.rgb(208, 188, 255) else Color.rgb(103, 80, 164)
                                        )
                                        cornerRadius = px.dp(20).toFloat()
                                    }
                                    setOnClickListener(ClickHandler(px, 1.toByte()))
                                }
                            )
                        }
                    )
                    // Codes 6, 7, 9 and 11 share one centred 14sp TextView. Binding sets its label
                    // and its height for each code.
                    6, 7, 9, 11 -> LabelViewHolder(
                        px,
                        TextView(px.context).apply {
                            gravity = android.view.Gravity.CENTER
                            textSize = 14f
                            setPadding(px.dp(24), px.dp(12), px.dp(24), px.dp(12))
                        }
                    )
                    // clipToPadding is off, so cards scroll through the padding area. The inner
                    // LinearLayout wraps its width so it can grow past the screen, and its padding
                    // is replaced on bind.
                    10 -> HorizontalScrollViewHolder(
                        px,
                        HorizontalScrollView(px.context).apply {
                            isHorizontalScrollBarEnabled = false
                            clipToPadding = false
                            isFillViewport = false
                            addView(
                                LinearLayout(context).apply {
                                    id = R.id.my_camera_row_container
                                    orientation = LinearLayout.HORIZONTAL
                                    gravity = android.view.Gravity.CENTER_VERTICAL
                                    setPadding(px.dp(16), px.dp(8), px.dp(16), px.dp(8))
                                },
                                ViewGroup.LayoutParams(-2, -1)
                            )
                        }
                    )
                    else -> SimpleViewHolder(
                        View(group.context)
                    )
                }
            }
            // Film rows come from the picker's own factory methods. Code 5 is never produced by
            // getItemViewType for this kind, and 6, 7 and any other code all get a hint view.
            1 -> {
                val h = host as FilmPickerView
                when (i) {
                    1 -> SimpleViewHolder(h.createBannerView())
                    2 -> FilmHeaderViewHolder(h, BrandHeaderView(Objects.requireNonNull(h.context)))
                    3 -> FilmCardHolder(h, h.createModelRow())
                    4 -> ErrorStateViewHolder(h, h.createErrorView())
                    5 -> {
                        SimpleViewHolder(
                            View(group.context)
                        )
                    }
                    7 -> SimpleViewHolder(h.createHintView())
                    else -> SimpleViewHolder(h.createHintView())
                }
            }
            // Codes 1 to 4 map to header, lens row, none row and error view. Code 5, and anything
            // else, gets a centred message TextView that binding fills.
            2 -> {
                val d1 = host as LensPickerView
                when (i) {
                    1 -> ItemViewHolder(d1, BrandHeaderView(Objects.requireNonNull(d1.context)))
                    2 -> LensRowViewHolder(d1, d1.createLensRow())
                    3 -> SimpleViewHolder(d1.createNoneOptionRow())
                    4 -> TwoTextViewHolder(d1, d1.createErrorView())
                    else -> LensMessageViewHolder(
                        d1,
                        TextView(d1.context).apply {
                            gravity = android.view.Gravity.CENTER
                            textSize = 14f
                            setPadding(
                                d1.dp(24),
                                d1.dp(12),
                                d1.dp(24),
                                d1.dp(12)
                            )
                        }
                    )
                }
            }
            else -> {
                val ae = host as ScannerPickerView
                // The theme helper supplies typefaces and regular text styling for every scanner
                // view built below.
                val c = ae.themeHelper
                when (i) {
                    1 -> ScannerHeaderViewHolder(
                        ae,
                        BrandHeaderView(Objects.requireNonNull(ae.context))
                    )
                    2 -> ScannerRowViewHolder(
                        ae,
                        LinearLayout(ae.context).apply {
                            orientation = LinearLayout.VERTICAL
                            // Scanner rows and the none row get their ripple background from
                            // ScannerPickerView with the picker's background colour.
                            ScannerPickerView.setRippleBackground(this, ae.backgroundColor)
                            addView(
                                LinearLayout(context).apply {
                                    orientation = LinearLayout.HORIZONTAL
                                    gravity = android.view.Gravity.CENTER_VERTICAL
                                    setPadding(ae.dpToPx(16), 0, ae.dpToPx(12), 0)
                                    addView(
                                        TextView(context).apply {
                                            id = R.id.scan_result_title
                                            textSize = 16f
                                            typeface = c.getTypeface(FontWeight2.Semibold)
                                            maxLines = 1
                                            ellipsize = TextUtils.TruncateAt.END
                                        },
                                        LinearLayout.LayoutParams(0, -1, 1f)
                                    )
                                    // The shop tag is a small pill: accent-coloured text on the
                                    // accent colour with alpha 36, a 20 dp corner radius, and a 6
                                    // dp gap before the check icon.
                                    addView(
                                        TextView(context).apply {
                                            id = R.id.shop_support_tag
                                            textSize = 11f
                                            DelayHelper.setRegularText(c, this, "店铺支持")
                                            setTextColor(ae.accentColor)
                                            background = GradientDrawable().apply {
                                                cornerRadius = ae.dpToPx(20).toFloat()
                                                setColor(ColorHelper.withAlpha(ae.accentColor, 36))
                                            }
                                            setPadding(ae.dpToPx(6), ae.dpToPx(2), ae.dpToPx(6), ae.dpToPx(2))
                                            visibility = View.GONE
                                        },
                                        LinearLayout.LayoutParams(-2, -2).apply {
                                            rightMargin = ae.dpToPx(6)
                                        }
                                    )
                                    addView(
                                        ImageView(context).apply {
                                            id = R.id.scan_result_action
                                            scaleType = ImageView.ScaleType.CENTER
                                        },
                                        LinearLayout.LayoutParams(ae.dpToPx(32), ae.dpToPx(40))
                                    )
                                },
                                LinearLayout.LayoutParams(-1, 0, 1f)
                            )
                            addView(
                                View(context).apply {
                                    setBackgroundColor(
                                        if (ae.isDarkMode) Color.argb(90, 84, 84, 88)
                                        else Color.argb(72, 60, 60, 67)
                                    )
                                },
                                LinearLayout.LayoutParams(-1, 1).apply {
                                    leftMargin = ae.dpToPx(16)
                                    rightMargin = ae.dpToPx(16)
                                }
                            )
                        }
                    )
                    // The check is visible only if queryText is empty when this holder is created.
                    // The row uses ClickHandler2Scanner with tag 1.
                    3 -> SimpleViewHolder(
                        LinearLayout(ae.context).apply {
                            orientation = LinearLayout.VERTICAL
                            ScannerPickerView.setRippleBackground(this, ae.backgroundColor)
                            addView(
                                LinearLayout(context).apply {
                                    gravity = android.view.Gravity.CENTER_VERTICAL
                                    setPadding(ae.dpToPx(16), 0, ae.dpToPx(12), 0)
                                    addView(
                                        TextView(context).apply {
                                            DelayHelper.setRegularText(c, this, "不选择")
                                            textSize = 16f
                                            gravity = android.view.Gravity.CENTER_VERTICAL
                                            setTextColor(ae.textColor)
                                        },
                                        LinearLayout.LayoutParams(0, -1, 1f)
                                    )
                                    addView(
                                        ImageView(context).apply {
                                            scaleType = ImageView.ScaleType.CENTER
                                            setImageResource(R.drawable.ms_check_20)
                                            imageTintList = ColorStateList.valueOf(ae.accentColor)
                                            visibility = if (ae.queryText.isEmpty()) 0 else 4
                                        },
                                        LinearLayout.LayoutParams(ae.dpToPx(32), -1)
                                    )
                                },
                                LinearLayout.LayoutParams(-1, 0, 1f)
                            )
                            // Same 1 px inset divider as the camera rows, coloured by isDarkMode.
                            addView(
                                View(context).apply {
                                    setBackgroundColor(
                                        if (ae.isDarkMode) Color.argb(90, 84, 84, 88)
                                        else Color.argb(72, 60, 60, 67)
                                    )
                                },
                                LinearLayout.LayoutParams(-1, 1).apply {
                                    leftMargin = ae.dpToPx(16)
                                    rightMargin = ae.dpToPx(16)
                                }
                            )
                            setOnClickListener(ClickHandler2Scanner(ae, 1.toByte()))
                        }
                    )
                    else -> TextViewHolder2(
                        ae,
                        TextView(ae.context).apply {
                            gravity = android.view.Gravity.CENTER
                            textSize = 14f
                            setPadding(
                                ae.dpToPx(24),
                                ae.dpToPx(12),
                                ae.dpToPx(24),
                                ae.dpToPx(12)
                            )
                        }
                    )
                }
            }
        }
    }
}
