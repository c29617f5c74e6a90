/*
 * Builds a full-screen image picker: a header row (back, album title, files, sort and done
 * controls), a hidden banner, and a three-column RecyclerView grid overlaid by a progress spinner
 * and an empty-state view. The owner fills the media lists and sets the callbacks. applySelection
 * replaces selectedIds, rebuilds the 1-based pick order, refreshes the done button and rebinds
 * only visible cells whose selected state flipped. Scrolling drives prefetchVisibleRange, which
 * skips a window it has already requested. Detaching stops auto-scroll, bumps detachCount so
 * autoScrollStep rejects steps from the old attachment, cancels image work under cacheName and
 * resets visible cells.
 */
package unnamed

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.SystemClock
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrotec.R
import com.selrotec.ui.gallery.NativeMediaStoreGalleryActivity
import kotlin.jvm.internal.Ref

class MediaStoreGalleryView(
    activity: NativeMediaStoreGalleryActivity,
) : LinearLayout(activity) {
    val titleView = TextView(activity)
    private val doneButton = TextView(activity)
    val emptyView = TextView(activity)
    val bannerView = TextView(activity)
    val progressBar = ProgressBar(activity)
    @JvmField
    val gridView = RecyclerView(activity, null)
    val gridAdapter = MediaGridAdapter(this)

    /**
     * Each callback is called with ?., so while one is unset, its control does nothing.
     */
    var onNavigateBack: (() -> Unit)? = null
    var onRequestPermission: (() -> Unit)? = null
    var onPickFiles: (() -> Unit)? = null
    var onImagesSelected: ((List<Uri>) -> Unit)? = null
    var onSortChanged: ((SortOrder, Boolean) -> Unit)? = null

    /**
     * Insertion order is pick order; rebuildSelectionOrder turns it into 1-based numbers, and
     * selectRange keeps existing picks ahead of new ones.
     */
    @JvmField
    val selectedIds = LinkedHashSet<Long>()
    /**
     * mediaItems is the grid's list and is indexed by adapter position in selectRange,
     * prefetchVisibleRange and applySelection; each lookup uses getOrNull, so a shorter list only
     * skips positions.
     */
    var allMedia = emptyList<GalleryImage>()
    @JvmField
    var mediaItems = emptyList<GalleryImage>()
    var albums = emptyList<GalleryAlbum>()
    /**
     * Per-album lists read through mediaForAlbum; a missing key yields an empty list.
     */
    var albumMedia = emptyMap<Long, List<GalleryImage>>()
    var excludedIds = emptySet<Long>()
    /**
     * -1 stands for all media in mediaForAlbum, and currentAlbumTitle falls back to its default
     * title when no album has this id.
     */
    @JvmField var selectedAlbumId = -1L
    var sortOrder = SortOrder.DATE_TAKEN
    var isSelectionEnabled = false
    /**
     * Being a Byte, the limit can never exceed 127; selectRange stops adding new ids once this
     * many are selected.
     */
    var selectionLimit: Byte = 100
    var selectionOrder = emptyMap<Long, Int>()
    /**
     * Together with detachCount this forms a generation check: a step runs only while the flag is
     * set and its generation still equals detachCount.
     */
    var autoScrollRunning = false
    var detachCount = 0

    /**
     * The last prefetched window; null forces the next prefetchVisibleRange call to request again.
     */
    var prefetchSignature: String? = null
    /**
     * Every prefetch is queued under this name and every cancel uses it as the prefix, so one call
     * clears all of this view's queued work.
     */
    val cacheName = "native_media_store_gallery"

    /**
     * The same instance is passed on every selection refresh; RecyclerView delivers it in the
     * payload list of onBindViewHolder, so a rebind can tell these updates apart from full
     * changes.
     */
    private val selectionPayload = Any()

    /**
     * Children are stacked in order: header, banner, then the grid frame. Colors are read once
     * here, so a later theme change does not recolor views already built.
     */
    init {
        orientation = VERTICAL
        // pageBackground and the other colors are getters without backing fields, so reading them
        // here, above their declarations, already yields real values.
        setBackgroundColor(pageBackground)

        val header =
            LinearLayout(context).apply {
                orientation = HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setBackgroundColor(pageBackground)
                setPadding(dp(4), 0, dp(6), 0)
                minimumHeight = dp(56)
                layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56))
            }

        ImageButton(context).apply {
            setImageResource(R.drawable.ms_arrow_back_24)
            setColorFilter(primaryText)
            setBackgroundColor(Color.TRANSPARENT)
            setOnClickListener { onNavigateBack?.invoke() }
            // 12dp of padding inside a 48dp button leaves a 24dp area for the icon.
            setPadding(dp(12), dp(12), dp(12), dp(12))
            header.addView(
                this,
                LayoutParams(dp(48), dp(48)),
            )
        }

        titleView.apply {
            textSize = 20f
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(primaryText)
            gravity = Gravity.CENTER_VERTICAL
            isSingleLine = true
            setOnClickListener { showAlbumSheet() }
        }
        // Zero width with weight 1 lets the title take all space left over, pushing the remaining
        // controls to the right edge.
        header.addView(
            titleView,
            LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f),
        )

        header.addView(
            TextView(context).apply {
                text = "\u6587\u4EF6"
                textSize = 14f
                gravity = Gravity.CENTER
                setTextColor(Color.rgb(0, 122, 255))
                setTypeface(Typeface.DEFAULT, Typeface.BOLD)
                setOnClickListener { onPickFiles?.invoke() }
            },
            LayoutParams(dp(68), dp(48)),
        )

        header.addView(
            ImageButton(context).apply {
                setImageResource(R.drawable.ms_sort_24)
                setColorFilter(primaryText)
                setBackgroundColor(Color.TRANSPARENT)
                setOnClickListener(ClickHandler2(this@MediaStoreGalleryView, this, 13))
            },
            LayoutParams(dp(44), dp(48)),
        )

        doneButton.apply {
            textSize = 14f
            gravity = Gravity.CENTER
            setTextColor(Color.rgb(0, 122, 255))
            setTypeface(Typeface.DEFAULT, Typeface.BOLD)
            setOnClickListener {
                // Emits URIs in grid order, not pick order, current album first, and drops selected
                // ids that are not in allMedia.
                val selected =
                    (mediaItems + allMedia)
                        .distinctBy { it.id }
                        .filter { it.id in selectedIds }
                        .map { it.uri }
                // An empty result sends nothing, so onImagesSelected never receives an empty list.
                if (selected.isNotEmpty()) onImagesSelected?.invoke(selected)
            }
        }
        header.addView(
            doneButton,
            LayoutParams(dp(74), dp(48)),
        )
        addView(header)

        bannerView.apply {
            setTextColor(if (isDarkMode()) Color.rgb(191, 219, 254) else Color.rgb(62, 62, 67))
            setBackgroundColor(if (isDarkMode()) Color.rgb(30, 41, 59) else Color.rgb(238, 244, 255))
            textSize = 13f
            setPadding(dp(12), dp(9), dp(12), dp(9))
            // Stays hidden until some caller makes it visible.
            visibility = GONE
            // Inside this apply, addView resolves to the outer gallery view because TextView has
            // no addView, so the banner lands between header and grid.
            addView(this, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                setMargins(dp(16), dp(8), dp(16), dp(8))
            })
        }

        // Zero height with weight 1 makes the frame fill whatever height the header and banner
        // leave.
        FrameLayout(context).apply {
            setBackgroundColor(pageBackground)
            // The qualified this is needed: a plain addView here would add the frame to itself.
            this@MediaStoreGalleryView.addView(this, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))

            gridView.apply {
                // Three columns; prefetchVisibleRange sizes thumbnails as a third of the screen
                // width to match.
                layoutManager = GridLayoutManager(context, 3)
                adapter = gridAdapter
                // No item animator, so selection rebinds redraw at once instead of cross-fading.
                itemAnimator = null
                setHasFixedSize(true)
                // Keeps up to 24 off-screen cells bound, so short scrolls back need no rebind.
                setItemViewCacheSize(24)
            }
            gridView.addItemDecoration(HalfSpacingDecoration(dp(2)))
            gridView.addOnItemTouchListener(DragSelectionTouchListener(this@MediaStoreGalleryView))
            gridView.addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        // Fires on every scroll event; the signature check makes repeat calls for
                        // an unchanged window return early.
                        prefetchVisibleRange()
                    }
                },
            )
            // -1 is MATCH_PARENT for both sides.
            addView(gridView, FrameLayout.LayoutParams(-1, -1))

            addView(
                progressBar,
                FrameLayout.LayoutParams(dp(42), dp(42), Gravity.CENTER),
            )

            emptyView.apply {
                gravity = Gravity.CENTER
                textSize = 15f
                setTextColor(secondaryText)
                setOnClickListener { onRequestPermission?.invoke() }
            }
            // Added last, so it sits above the grid and spinner and covers the whole frame.
            addView(emptyView, FrameLayout.LayoutParams(-1, -1))
        }

        // Setting a listener replaces this view's default inset handling; returning the insets
        // untouched applies no padding for system bars here.
        ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
            insets
        }
        // Requested again in onAttachedToWindow, because at construction time the view may not be
        // attached yet.
        ViewCompat.requestApplyInsets(this)
    }

    private val pageBackground: Int
        get() = if (isDarkMode()) Color.BLACK else Color.WHITE

    private val primaryText: Int
        get() = if (isDarkMode()) Color.WHITE else Color.rgb(28, 28, 30)

    private val secondaryText: Int
        get() = if (isDarkMode()) Color.rgb(174, 174, 178) else Color.rgb(142, 142, 147)

    private val surfaceBackground: Int
        get() = if (isDarkMode()) Color.rgb(28, 28, 30) else Color.WHITE

    /**
     * Public so grid cells can reuse it; onDetachedFromWindow paints PhotoCellHolder images with
     * it.
     */
    val placeholderBackground: Int
        get() = if (isDarkMode()) Color.rgb(44, 44, 46) else Color.rgb(232, 232, 236)

    fun isDarkMode(): Boolean = SelrotecUtils3.isDarkTheme(context)

    /**
     * Truncates toward zero: at density 2.75, dp(2) is 5.5, which becomes 5.
     */
    fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    /** Loads an album's cover into a row's [view] as a [size]-px square, keyed per album ("album:<id>"). */
    fun bindAlbumCover(view: android.widget.ImageView, albumId: Long, size: Int, uri: android.net.Uri) {
        // The "album:" prefix keeps these keys apart from grid prefetch keys, which are the bare
        // numeric id.
        PhotoImageBinder.bind(view, BindIntent("album:$albumId", DetailMode.HOME_THUMB, size, size, uri.toString(), autoBake = BakeMode.NONE))
    }

    // Selects every item between the two positions on top of the given selection, up to the selection limit.
    fun selectRange(
        a: Int,
        b: Int,
        base: Set<Long>,
    ) {
        // Starts from a copy of base, so the caller's set is not changed.
        val out = LinkedHashSet(base)
        val start = minOf(a, b)
        val end = maxOf(a, b)
        // Inclusive in either direction: a=7, b=3 walks 3..7.
        for (index in start..end) {
            val id = mediaItems.getOrNull(index)?.id ?: continue
            // Ids already in the set pass even at the limit, but the first new id past it ends the
            // walk. With limit 100 and 99 base ids, a range holding 5 new ids adds only the
            // lowest-index one.
            if (out.size >= selectionLimit && id !in out) break
            out.add(id)
        }
        // A result equal to the current selection makes applySelection return without any refresh.
        applySelection(out)
    }

    fun currentAlbumTitle(): String =
        albums.firstOrNull { it.albumId == selectedAlbumId }?.name ?: "\u6700\u8fd1\u9879\u76ee"

    /**
     * -1 returns the full list; an id with no entry gives an empty list instead of null.
     */
    fun mediaForAlbum(albumId: Long): List<GalleryImage> {
        if (albumId == -1L) {
            return allMedia
        }
        return albumMedia[albumId] ?: emptyList()
    }

    // Prefetches thumbnails for a few rows above and more rows below the visible range.
    fun prefetchVisibleRange() {
        // Returns silently before the grid has a GridLayoutManager.
        val manager = gridView.layoutManager as? GridLayoutManager ?: return
        val size = gridAdapter.items.size
        // With an empty grid, queued work is cancelled and the signature is cleared, so the next
        // non-empty list prefetches again.
        if (size == 0) {
            PhotoImageBinder.cancelByPrefix(cacheName)
            prefetchSignature = null
            return
        }
        val first = manager.findFirstVisibleItemPosition()
        val last = manager.findLastVisibleItemPosition()
        // -1 means nothing is laid out yet.
        if (first == -1 || last == -1) return
        // Window runs 6 items before and 18 after the visible ones: first=10, last=20, size=100
        // gives 4..38; with size=25, the end clamps to 24.
        val start = (first - 6).coerceAtLeast(0)
        val end = (last + 18).coerceAtMost(size - 1)
        // If the adapter shrank below first, clamping can leave start above end.
        if (start > end) return
        // A 1080-px-wide screen gives 360 px, raised to at least 96dp on narrow screens.
        val thumbSize = (resources.displayMetrics.widthPixels / 3).coerceAtLeast(dp(96))
        // Item count and thumbnail size are part of the key, so a new list or width re-prefetches
        // even when the index window is unchanged.
        val signature = "$start:$end:${mediaItems.size}:$thumbSize"
        if (signature == prefetchSignature) return
        prefetchSignature = signature
        // Indices past mediaItems are dropped, so the batch can be shorter than the window.
        val requests =
            (start..end).mapNotNull { index ->
                mediaItems.getOrNull(index)?.let { item ->
                    BindIntent(
                        item.id.toString(), DetailMode.GRID_THUMB, thumbSize, thumbSize, item.uri.toString(),
                        autoBake = BakeMode.NONE,
                    )
                }
            }
        // Cancels work under cacheName right before queueing the new batch.
        PhotoImageBinder.cancelByPrefix(cacheName)
        PhotoImageBinder.prefetch(context, cacheName, requests, false)
        logPerf(
            "prefetch album=$selectedAlbumId range=$start..$end signature=$signature" +
                " pipeline=${PhotoImageBinder.describeStats(context)}",
        )
    }

    // Maps each selected id to its 1-based position in the selection.
    fun rebuildSelectionOrder() {
        // Selection [42, 7, 19] becomes {42=1, 7=2, 19=3}.
        selectionOrder = selectedIds.withIndex().associate { (index, id) -> id to index + 1 }
    }

    // Jumps through the grid in a four-step cycle while auto-scrolling runs for the current attachment.
    fun autoScrollStep(generation: Int, step: Int) {
        // Example: a run started with generation 0; after one detach, detachCount is 1, so that
        // run's later steps return here.
        if (!autoScrollRunning || generation != detachCount) return
        val recyclerView = gridView
        val manager = recyclerView.layoutManager as? GridLayoutManager ?: return
        val lastIndex = gridAdapter.items.size - 1
        // An empty grid ends the run rather than posting further steps.
        if (lastIndex < 0) {
            autoScrollRunning = false
            return
        }
        // With lastIndex 299, steps 0 to 3 scroll to 0, 98 (98.67 truncated), 197 (197.34
        // truncated) and 299, then repeat.
        when (step % 4) {
            0 -> recyclerView.scrollToPosition(0)
            1 -> recyclerView.scrollToPosition((lastIndex * 0.33f).toInt().coerceAtLeast(0))
            2 -> recyclerView.scrollToPosition((lastIndex * 0.66f).toInt().coerceAtLeast(0))
            else -> recyclerView.scrollToPosition(lastIndex)
        }
        // Posts AutoScrollRunnable after 280 ms, carrying the same step, generation and layout
        // manager.
        recyclerView.postDelayed(AutoScrollRunnable(this, step, generation, manager), 280L)
    }

    fun showAlbumSheet() {
        val startedAt = SystemClock.elapsedRealtime()
        var current: Context = context
        var host: ComponentActivity? = null
        // Walks the ContextWrapper chain to the first ComponentActivity; it stops at the first
        // context that is not a wrapper.
        while (true) {
            if (current is ComponentActivity) {
                host = current
                break
            }
            if (current !is ContextWrapper) {
                break
            }
            current = current.baseContext
        }
        // With no activity in the chain, no sheet is shown.
        if (host == null) return

        // A shared mutable box: the album click handler is built before the sheet exists, and the
        // box holds NoOpAction until the sheet is created, then SheetDismissAction for it.
        val sheetDismiss = Ref.ObjectRef<Any>()
        sheetDismiss.element = NoOpAction(15)
        val albumList = RecyclerView(context, null)
        albumList.setBackgroundColor(surfaceBackground)
        albumList.layoutManager = LinearLayoutManager(albumList.context)
        // The adapter gets the list as it is now; assigning a new albums list later does not reach
        // an open sheet.
        val albums = this.albums
        val onAlbumClick = ComposeDispatchLambda(this, sheetDismiss, 16)
        albumList.adapter = AlbumAdapter(this, albums, onAlbumClick)
        albumList.itemAnimator = null
        albumList.setHasFixedSize(true)
        albumList.setPadding(0, dp(10), 0, dp(24))
        val sheet =
            SelrotecHelpers2.showBottomSheet(
                host, null, 0, intArrayOf(0, 0, 0, 0), 0.72f, null,
                SheetContentFactory(14, albumList), 470,
            )
        sheetDismiss.element = SheetDismissAction(sheet, 4)
        // startedAt, taken before any setup, is handed to SheetShownCallback, which runs from the
        // list's message queue.
        albumList.post(SheetShownCallback(2, startedAt, this))
    }

    fun updateDoneButton() {
        val selected = selectedIds
        // Empty selection hides and disables the button with an empty label; otherwise the label
        // carries the selected count.
        val empty = selected.isEmpty()
        val enabled = !empty
        val label = if (!empty) "\u5b8c\u6210(${selected.size})" else ""
        doneButton.text = label
        doneButton.visibility = if (!empty) VISIBLE else GONE
        doneButton.isEnabled = enabled
    }

    fun applySelection(newSelection: LinkedHashSet<Long>) {
        val selected = selectedIds
        // LinkedHashSet equality ignores order, so a set with the same ids in a new order returns
        // here and leaves selectionOrder as it was.
        if (newSelection == selected) return
        // The old state is copied before clearing, so each visible cell can be compared before and
        // after.
        val previous = LinkedHashSet(selected)
        selected.clear()
        selected.addAll(newSelection)
        rebuildSelectionOrder()
        updateDoneButton()
        val recyclerView = gridView
        // Only attached child views are visited; items not laid out get no notify call here.
        for (index in 0 until recyclerView.childCount) {
            val holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(index))
            // A holder without an adapter position gives -1, which getOrNull maps to null and
            // skips.
            val position = holder?.absoluteAdapterPosition ?: -1
            val item = mediaItems.getOrNull(position) ?: continue
            val id = item.id
            // Only refresh cells whose selection state actually changed.
            if (previous.contains(id) != selected.contains(id)) {
                gridAdapter.notifyItemChanged(position, selectionPayload)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ViewCompat.requestApplyInsets(this)
    }

    override fun onDetachedFromWindow() {
        // Clearing the flag and bumping the generation makes any queued autoScrollStep return
        // early.
        autoScrollRunning = false
        detachCount++
        PhotoImageBinder.cancelByPrefix(cacheName)
        val recyclerView = gridView
        for (index in 0 until recyclerView.childCount) {
            // Visible cells drop their images; PhotoCellHolder cells also get a flat
            // placeholder-colored drawable.
            when (val holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(index))) {
                is MediaCellHolder -> PhotoImageBinder.resetImage(holder.cell.imageView)
                is PhotoCellHolder -> {
                    val cell = holder.cell
                    val imageView = cell.imageView
                    PhotoImageBinder.resetImage(imageView)
                    imageView.setImageDrawable(ColorDrawable(cell.galleryView.placeholderBackground))
                }
            }
        }
        // super runs last, after the cleanup above.
        super.onDetachedFromWindow()
    }

    companion object {
        const val DEFAULT_FLAG = 0

        @JvmStatic
        fun logPerf(
            message: String,
        ) {
            // Each message goes both to logcat and to AppLogger at INFO, under the same tag.
            Log.d("MediaStoreGalleryPerf", message)
            AppLogger.log(LogLevel.INFO, "MediaStoreGalleryPerf", message)
        }
    }
}
