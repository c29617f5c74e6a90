/*
 * Feeds a RecyclerView photo grid and decides, on each submit, how much of the list must be
 * redrawn. submitPhotos stores the photo list, the per-photo url maps and the layout settings in
 * shared fields. It then sorts the change into a SubmitResult and either notifies the changed
 * cells only or runs a DiffUtil pass. bindPhoto reads those same fields to size each cell, pick
 * fit or crop, and build the BindIntent that PhotoImageBinder loads; "layout_insets" and
 * "selection" payloads skip that full bind. Scrolling calls prefetchAround, which warms thumbnails
 * past the visible rows unless the adapter is paused.
 */
package unnamed

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.VelocityTracker
import android.view.View
import android.view.ViewOutlineProvider
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.size.Scale
import com.selrotec.R
import com.selrotec.data.model.Photo
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Of the constructor callbacks, only onDetailSwipe is invoked inside this class; the others are
 * held as properties.
 */
class PhotoGridAdapter(
    val dispatch: Function4Dispatch,

    val onActionClick: FilmRollActionCallback,
    val onDetailClick: FilmRollDetailCallback,
    val onDetailLongClick: FilmRollDetailCallback,
    private val onActionLongClick: FilmRollActionCallback,
    private val onDetailDrag: FilmRollDetailCallback,
    private val onActionDrag: FilmRollActionCallback,
    private val onDetailSwipe: FilmRollDetailCallback,
    private val onDetailDismiss: FilmRollDetailCallback,
) : RecyclerView.Adapter<PhotoViewHolder3>() {

    /**
     * Replaced only through submitPhotos, which also writes the url maps and layout fields, so
     * binds never see a list out of step with them.
     */
    var photos: List<Photo> = emptyList()
        private set
    /**
     * These maps are keyed by photo id. localOverrides becomes cloudThumbUrl, remoteOverrides
     * becomes cloudDetailUrl, the filtered resolvedUrls becomes sessionGridDisplayUrl, and
     * sessionUrls becomes detailHighUrl.
     */
    var localOverrides: Map<String, String> = emptyMap()
    var remoteOverrides: Map<String, String> = emptyMap()
    private var resolvedUrls: Map<String, String> = emptyMap()
    var sessionUrls: Map<String, String> = emptyMap()
    /**
     * A value of 1 switches bindPhoto to single-column mode: each cell takes its photo's own
     * aspect ratio and loads a DETAIL-size image.
     */
    var spanCount = 3
    /**
     * Cell width divided by height for multi-column cells, and the fallback when a photo lacks
     * dimensions; submitPhotos clamps it to at least 0.01.
     */
    var defaultRatio = 1f
    var fitMode = false
    var selectionMode = false
    /**
     * Read only while selectionMode is true.
     */
    private var selectedIds: Set<String> = emptySet()
    /**
     * While true, prefetchAround does nothing and binds are built with paintOntoImageView false.
     */
    var isPaused = false
        private set

    private var lastIds: List<String> = emptyList()

    /**
     * Id order from the last submit whose ids differed; lastIds and this field are always
     * reassigned together.
     */
    private var lastSnapshot: List<String> = emptyList()

    /**
     * Photo id mapped to urls that isUrlOverridden reports as blocked, which makes submitPhotos
     * drop that resolved url.
     */
    private val blockedPairs = mutableMapOf<String, Set<String>>()

    /**
     * startDrag does nothing until this is set.
     */
    var itemTouchHelper: ItemTouchHelper? = null

    init {
        // Stable ids let RecyclerView match holders to photos across range notifications and
        // DiffUtil moves.
        setHasStableIds(true)
    }

    /**
     * A position outside the list gives -1. Otherwise the hash starts at a fixed seed and, for
     * each character, is multiplied by 31 and has the character code added, with Long overflow
     * wrapping. The same id therefore always maps to the same value, though two ids can collide.
     * For example, "a" gives 1125899906842597 * 31 + 97 = 34902897112120604.
     */
    override fun getItemId(position: Int): Long {
        val id = photos.getOrNull(position)?.id ?: return -1L
        // Stable 64-bit polynomial hash of the photo id.
        var hash = 1125899906842597L
        for (ch in id) {
            hash = hash * 31L + ch.code
        }
        return hash
    }

    override fun onViewRecycled(holder: PhotoViewHolder3) {
        // Cancels any running view animation and zeroes the translation, so a reused view never
        // starts with offsets left by an earlier cell.
        holder.itemView.animate().cancel()
        holder.itemView.translationX = 0f
        holder.itemView.translationY = 0f
        // Clears the old image so the next photo bound here doesn't briefly show the previous one.
        PhotoImageBinder.resetImage(holder.imageView)
        holder.overlayView.visibility = View.GONE
        super.onViewRecycled(holder)
    }

    override fun onBindViewHolder(holder: PhotoViewHolder3, position: Int, payloads: MutableList<Any>) {
        // The payloads are checked in order, so a list holding both "layout_insets" and
        // "selection" applies only the insets.
        if (payloads.contains("layout_insets")) {
            applyInsets(holder, position)
            return
        }
        if (payloads.contains("selection")) {
            val photo = photos.getOrNull(position) ?: return
            updateSelection(holder, photo.id)
            return
        }
        // Any other payload, including the "high_quality_source" that submitPhotos sends, falls
        // through to a full bind.
        super.onBindViewHolder(holder, position, payloads)
    }

    override fun getItemCount(): Int = photos.size

    /**
     * viewType is ignored; every holder wraps a new AspectRatioFrameLayout.
     */
    override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): PhotoViewHolder3 =
        PhotoViewHolder3(AspectRatioFrameLayout(parent.context))

    /**
     * Returns -1 when no photo has this id.
     */
    fun indexOfId(id: String): Int = photos.indexOfFirst { it.id == id }

    /** A scroll of the grid by [dy] pixels warms the rows it is scrolling towards. */
    fun onListScrolled(recyclerView: RecyclerView, dy: Int) = prefetchAround(recyclerView, dy)

    /**
     * A negative direction warms the rows above the viewport; zero or positive warms the rows
     * below. With span 3 and items 30..44 visible, scrolling down gives 45..62 and scrolling up
     * gives 18..29. Indices outside the list are filtered out later.
     */
    fun prefetchAround(recyclerView: RecyclerView, direction: Int) {
        if (isPaused) return
        val layoutManager = (recyclerView.layoutManager as? GridLayoutManager) ?: return
        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        if (firstVisible == RecyclerView.NO_POSITION || lastVisible == RecyclerView.NO_POSITION) return

        // Clamped so the width division below can't divide by zero.
        val span = spanCount.coerceAtLeast(1)
        val startIndex = if (direction < 0) (firstVisible - span * 4) else (lastVisible + 1)
        val endIndex = if (direction < 0) (firstVisible - 1) else (lastVisible + span * 6)
        val range = (startIndex..endIndex).toList()

        val width = recyclerView.width
        // Before the first layout the width is 0, so there is nothing to size the requests from.
        if (width <= 0) return

        val targetWidth = (width / span).coerceAtLeast(1)

        // defaultRatio is width over height, so height = width / ratio. For example, 1080 px
        // across 3 columns gives 360 wide, and ratio 0.75 gives 480 high; both are then capped at
        // 720.
        val targetHeight = (targetWidth / defaultRatio).roundToInt().coerceAtLeast(1)

        val requests = range
            .filter { it >= 0 && it < photos.size }
            .map { index ->
                val photo = photos[index]
                BindIntent(
                    photo.id,
                    DetailMode.GRID_THUMB,
                    targetWidth.coerceAtMost(720),
                    targetHeight.coerceAtMost(720),
                    photo = photo,
                    cloudThumbUrl = localOverrides[photo.id],
                    cloudDetailUrl = remoteOverrides[photo.id],
                    sessionGridDisplayUrl = resolvedUrls[photo.id] ?: CacheHolder.cache[photo.id] as String?,
                    isUrlFailed = PhotoRequestCallback(this, photo, 1.toByte()),
                    autoBake = BakeMode.NONE,
                    allowBakedDetail = false,
                    paintOntoImageView = false,
                )
            }

        PhotoImageBinder.prefetch(recyclerView.context, "roll-grid", requests, false)
    }

    /** A cell's image failed on every source; asks the screen to refresh the photo's cloud links. */
    fun onPhotoNeedsLoad(photo: Photo, position: Int) {
        // Forwards the photo to the onDetailSwipe callback; position is not used.
        onDetailSwipe(photo)
    }

    /** Remembers the URL that loaded for a photo, so later binds can start from it. */
    fun onCloudKey(photoId: String, url: String) {
        // Kept in CacheHolder.cache rather than a field, and read back by both prefetchAround and
        // bindPhoto as the fallback grid url.
        CacheHolder.cache[photoId] = url
    }

    fun setPaused(paused: Boolean) {
        if (isPaused == paused) return
        isPaused = paused
        // Every cell is rebound because paintOntoImageView is fixed at bind time from isPaused;
        // repeating the current value returns early above.
        notifyItemRangeChanged(0, photos.size)
    }

    /** Submits [newPhotos] again with the current urls and layout, then lets the cells load. */
    fun updatePhotos(newPhotos: List<Photo>) {
        // Resubmits the current maps, so resolvedUrls are filtered again; the SubmitResult is
        // discarded.
        submitPhotos(newPhotos, localOverrides, remoteOverrides, resolvedUrls, sessionUrls, spanCount, defaultRatio, fitMode)
        // If the adapter was paused, unpausing rebinds every cell even when the submit found
        // nothing changed.
        setPaused(false)
    }

    fun setSelection(ids: Set<String>, selectionMode: Boolean) {
        if (this.selectionMode == selectionMode && selectedIds == ids) return
        this.selectionMode = selectionMode
        this.selectedIds = ids
        // The "selection" payload updates only the overlay and indicator, without reloading
        // images.
        notifyItemRangeChanged(0, photos.size, "selection")
    }

    fun startDrag(holder: PhotoViewHolder3) {
        // Dragging is refused while selecting.
        if (selectionMode) return
        val helper = itemTouchHelper ?: return
        helper.startDrag(holder)
    }

    fun submitPhotos(
        newPhotos: List<Photo>,
        newLocalOverrides: Map<String, String>,
        newRemoteOverrides: Map<String, String>,

        newResolvedUrls: Map<String, String>,
        newSessionUrls: Map<String, String>,
        newSpanCount: Int,
        newDefaultRatio: Float,
        newFitMode: Boolean,
    ): SubmitResult {

        // Drops blocked urls, and drops urls for rotated display images whose rotation no longer
        // matches the photo. A url whose id is not in the new list is checked against rotation 0.
        val photosById = newPhotos.associateBy { it.id }
        val filteredResolvedUrls = newResolvedUrls.filter { (id, url) ->
            if (isUrlOverridden(id, url)) return@filter false
            val resolved = UrlResolver.resolveUrlWithProcess(url, null) ?: url
            val rotation = photosById[id]?.rotation ?: 0
            !RotatedDisplayImageCache.isRotatedDisplayPath(resolved) ||
                RotatedDisplayImageCache.matchesRotation(rotation, resolved)
        }

        val spanCount = newSpanCount.coerceAtLeast(1)
        val newDefaultRatio = newDefaultRatio.coerceAtLeast(0.01f)
        // Old values are captured before the fields are overwritten, because both the change
        // detection and the diff callback need them.
        val oldPhotos = photos
        val oldLocal = localOverrides
        val oldRemote = remoteOverrides
        val oldSession = sessionUrls
        val oldSpan = this.spanCount
        val oldRatio = defaultRatio
        val oldFit = fitMode

        // True only when the ids match in the same order; any insert, removal or reorder makes it
        // false and forces a structural diff.
        val isContentChange = oldPhotos.size == newPhotos.size &&
            oldPhotos.indices.all { i -> oldPhotos[i].id == newPhotos[i].id }
        val isLayoutChanged = this.spanCount != spanCount || defaultRatio != newDefaultRatio || fitMode != newFitMode
        // Needs the same ids, the same layout, and equal per-photo signatures (rotation,
        // imageVersion, cleaned thumbnail).
        val isFingerprintUnchanged = isContentChange && !isLayoutChanged && oldPhotos.indices.all { i ->
            photoSignature(oldPhotos[i]) == photoSignature(newPhotos[i])
        }
        val mapsUnchanged = localOverrides == newLocalOverrides && remoteOverrides == newRemoteOverrides && sessionUrls == newSessionUrls

        // For each index, compares the cleaned remote url from before and after, preferring the
        // session url over the remote override. An index is collected only when the new cleaned
        // value is non-empty and differs from the old one, so a url that disappears is never
        // collected. localOverrides is not part of this check.
        val localVersionChanges = if (isContentChange) {
            oldPhotos.indices.mapNotNull { index ->
                val id = oldPhotos[index].id
                val oldUrl = oldSession[id]
                    ?: oldRemote[id]
                val oldHash = PhotoImageBinder.stripSensitiveParams(oldUrl)

                val newResolvedRemote = newSessionUrls[id] ?: newRemoteOverrides[id]
                val newHash = PhotoImageBinder.stripSensitiveParams(newResolvedRemote)

                if (newHash.isNotEmpty() && oldHash != newHash) {
                    index
                } else {
                    null
                }
            }
        } else {
            emptyList()
        }

        // Compared with the filtered map, so urls dropped above don't count as a change.
        val resolvedUnchanged = resolvedUrls == filteredResolvedUrls

        // Uses Photo equality, which can differ even when the signatures match.
        val photosUnchanged = photos == newPhotos
        this.photos = newPhotos
        this.localOverrides = newLocalOverrides
        this.remoteOverrides = newRemoteOverrides
        this.resolvedUrls = filteredResolvedUrls
        this.sessionUrls = newSessionUrls
        this.spanCount = spanCount
        this.defaultRatio = newDefaultRatio
        this.fitMode = newFitMode

        val newIds = newPhotos.map { it.id }
        // Updated only when the id order changes.
        if (lastSnapshot.isEmpty() || lastSnapshot != newIds) {
            lastIds = newIds
            lastSnapshot = newIds
        }

        // Same signatures, maps and resolved urls give UNCHANGED, or METADATA_ONLY when Photo
        // objects differ elsewhere. Changed maps give URL_ONLY_CLOUD, and only resolved urls
        // changing gives URL_ONLY_SESSION. Any id, layout or signature change gives STRUCTURAL.
        // METADATA_ONLY and URL_ONLY_SESSION notify nothing here.
        val result = when {
            isFingerprintUnchanged && mapsUnchanged && resolvedUnchanged -> {
                if (photosUnchanged) SubmitResult.UNCHANGED
                else SubmitResult.METADATA_ONLY
            }
            isFingerprintUnchanged && !mapsUnchanged -> SubmitResult.URL_ONLY_CLOUD
            isFingerprintUnchanged -> SubmitResult.URL_ONLY_SESSION
            else -> SubmitResult.STRUCTURAL
        }

        if (result == SubmitResult.URL_ONLY_CLOUD) {
            // Only the indexes collected above are rebound, so a change limited to localOverrides
            // notifies no cell.
            localVersionChanges.forEach { index ->
                notifyItemChanged(index, "high_quality_source")
            }
        }

        if (result == SubmitResult.STRUCTURAL) {
            // Runs synchronously on the calling thread. The callback receives the old list, layout
            // and maps, while the adapter it is given already holds the new values.
            val diffResult = androidx.recyclerview.widget.DiffUtil.calculateDiff(
                PhotoDiffCallback(
                    oldPhotos,
                    newPhotos,
                    oldSpan,
                    this,
                    oldRatio,
                    oldFit,
                    oldLocal,
                    oldRemote,
                ),
            )
            // Dispatched after the fields are assigned, so the binds it triggers read the new
            // data.
            diffResult.dispatchUpdatesTo(this)
        }
        return result
    }

    override fun onBindViewHolder(holder: PhotoViewHolder3, position: Int) {
        holder.bindPhoto(position)
    }

    /**
     * Written as a holder extension so it reaches both the holder's views and state and the
     * adapter's fields.
     */
    fun PhotoViewHolder3.bindPhoto(position: Int) {
        val photo = photos[position]
        val isNewSingle = spanCount == 1
        val fit = isNewSingle || fitMode
        val w = photo.fingerprintWidth?.takeIf { it > 0 }
        val h = photo.fingerprintHeight?.takeIf { it > 0 }
        // Normalises rotation into 0..359; for example, -90 becomes ((-90 % 360) + 360) % 360 =
        // 270.
        val rotation = ((photo.rotation % 360) + 360) % 360
        // Width over height, swapped for quarter turns: a 4000x3000 photo rotated 90 gives 0.75.
        // Only single-column cells use it.
        val ratio = if (w != null && h != null) {
            if (rotation == 90 || rotation == 270) h.toFloat() / w.toFloat() else w.toFloat() / h.toFloat()
        } else defaultRatio

        // True when the view still shows this same photo.
        val alreadyLoaded = imageView.tag == photo.id && imageView.drawable != null
        // A flip of the fit flag, with the same span count and an image already on screen, is
        // animated rather than reset.
        val transitioned = !isNewSingle && lastSpanCount == spanCount &&
            lastFit != null && lastFit != fit && alreadyLoaded

        lastSpanCount = spanCount
        lastFit = fit
        // Cancels any earlier transition before a new bind changes the view.
        currentAnimator?.cancel()

        // Rounded, letterboxed cells only apply to multi-column fit mode.
        val roundedFit = fitMode && !isNewSingle

        // During a transition, the background switches here only when entering rounded fit, and
        // the corners are left unchanged; the non-animated branch below applies both.
        if (!transitioned || roundedFit) {
            applyBackground(holder = this, isFit = roundedFit)
        }
        if (!transitioned) {
            applyCornerRadius(holder = this, isRounded = roundedFit)
        }

        boundPhotoId = photo.id
        // Multi-column cells all share defaultRatio, so every row has one height; single-column
        // cells follow their photo.
        container.aspectRatio = (if (isNewSingle) ratio else defaultRatio).coerceAtLeast(0.01f)
        container.requestLayout()

        if (transitioned) {
            val oldW = imageView.drawable?.intrinsicWidth?.takeIf { it > 0 }
            val oldH = imageView.drawable?.intrinsicHeight?.takeIf { it > 0 }
            val capturedWidth = imageView.width

            // A square image scales by exactly 1, so it skips the animation, as does a view not
            // yet measured.
            if (oldW != null && oldH != null && capturedWidth > 0 && oldW != oldH) {
                // Short side over long side when fitting, long over short when filling: 4000x3000
                // gives 0.75 or 1.333.
                val fitRatio = if (fit) {
                    min(oldW, oldH).toFloat() / max(oldW, oldH)
                } else {
                    max(oldW, oldH).toFloat() / min(oldW, oldH)
                }
                val cornerRadiusPx = imageView.context.toPx(4).toFloat()
                val targetExtent = if (fit) {
                    FitMath.fitExtent(2f, cornerRadiusPx, capturedWidth, fitRatio)
                } else {
                    HashUtils2.fillExtent(2f, cornerRadiusPx, capturedWidth, fitRatio)
                }
                // The animator scales from the current size (1) to this extent relative to the
                // captured width.
                val targetScale = targetExtent / capturedWidth
                val capturedPhotoId = boundPhotoId

                val anim = ValueAnimator.ofFloat(1f, targetScale).apply {
                    duration = 220L
                    interpolator = DecelerateInterpolator()
                    addUpdateListener(ImageScaleUpdateListener(6.toByte(), imageView))
                    addListener(
                        FragmentAnimatorListener(this@bindPhoto, imageView, this, capturedPhotoId, fit, this@PhotoGridAdapter),
                    )
                }
                this.currentAnimator = anim
                anim.start()
            } else {
                // Without a usable drawable size, switches scale type, corners and background at
                // once.
                imageView.scaleType = if (fit) ImageView.ScaleType.FIT_CENTER else ImageView.ScaleType.CENTER_CROP
                applyCornerRadius(this, isRounded = fit)
                applyBackground(this, isFit = fit)
            }
        } else {
            imageView.scaleType = if (fit) ImageView.ScaleType.FIT_CENTER else ImageView.ScaleType.CENTER_CROP
        }
        // Set after alreadyLoaded is computed, so the next bind of this holder can recognise the
        // photo.
        imageView.tag = photo.id

        if (isNewSingle) {
            val photoId = photo.id
            // Posted to the container's message queue, so it runs after this bind returns.
            container.post(DetailBindRunnable(this, photoId, this@PhotoGridAdapter, photo, 1.toByte()))
        }

        applyInsets(this, position)

        // A cached asset is used only when the photo is PhotoCache's current key.
        val cached = if (PhotoCache.currentKey == photo.id) {
            PhotoCache.currentKey?.let { PhotoCache.getAssets()[it] }
        } else {
            null
        }
        updateSelection(this, photo.id)
        container.setOnTouchListener(PhotoTouchListener(this@PhotoGridAdapter, this, photo))
        ViewCompat.setTransitionName(imageView, "selrotec_photo_${photo.id}")

        val targetWidth: Int
        val targetHeight: Int
        // Single column: screen width over spanCount (which is 1), with the height derived from
        // the aspect ratio, both capped at 2048. For example, 1080 wide at ratio 0.75 gives 1440
        // high.
        if (isNewSingle) {
            val screenW = imageView.context.resources.displayMetrics.widthPixels
            val full = (screenW / spanCount).coerceAtLeast(1)
            val rowH = (full / container.aspectRatio).roundToInt().coerceAtLeast(1)
            targetWidth = full.coerceAtMost(2048)
            targetHeight = rowH.coerceAtMost(2048)
        } else {
            val pair = FilmFormatUtils.fitDimensions(
                container.aspectRatio,
                imageView.context.resources.displayMetrics.widthPixels,
                spanCount,
            )
            targetWidth = pair.first
            targetHeight = pair.second
        }
        val cachedBitmap = cached?.bitmap?.takeIf { !it.isRecycled }
        val placeholderDrawable = ColorDrawable(placeholderColor)
        val prefetchEnabled = PhotoImageBinder.prefetchEnabled
        // Shows the placeholder only when prefetching is on and nothing is displayed yet;
        // otherwise clearOnMiss covers the empty case.
        if (prefetchEnabled && !alreadyLoaded && cachedBitmap == null) {
            imageView.setImageDrawable(placeholderDrawable)
        }
        val request = BindIntent(
            photo.id,
            if (isNewSingle) DetailMode.DETAIL else DetailMode.GRID_THUMB,
            targetWidth,
            targetHeight,
            photo = photo,
            cloudThumbUrl = localOverrides[photo.id],
            cloudDetailUrl = remoteOverrides[photo.id],
            sessionGridDisplayUrl = resolvedUrls[photo.id] ?: CacheHolder.cache[photo.id] as String?,
            returnAsset = cached,
            isUrlFailed = PhotoRequestCallback(this@PhotoGridAdapter, photo, 0.toByte()),
            scale = if (fit) Scale.FIT else Scale.FILL,
            seedBitmap = cachedBitmap,
            placeholder = placeholderDrawable,
            keepCurrentDrawable = alreadyLoaded,
            clearOnMiss = !alreadyLoaded && !prefetchEnabled,
            autoBake = BakeMode.NONE,
            detailHighUrl = sessionUrls[photo.id],
            allowBakedDetail = false,
            paintOntoImageView = !isPaused,
        )
        PhotoImageBinder.bind(
            imageView,
            request,
            PhotoLoadCallback(this, photo, isNewSingle, alreadyLoaded, cachedBitmap, this@PhotoGridAdapter, targetWidth, rotation),
            SubmitResult2(this, photo, this@PhotoGridAdapter, targetWidth),
            ClickListener(2.toByte()),
        )
    }

    /**
     * Null or blank urls are never treated as blocked.
     */
    fun isUrlOverridden(photoId: String, url: String?): Boolean {
        if (url.isNullOrBlank()) return false
        return blockedPairs[photoId]?.contains(url) == true
    }

    companion object {
        /**
         * The flag cached on the holder makes repeat calls cheap. Fit cells use black or white by
         * theme; other cells use the theme surface colour.
         */
        fun applyBackground(holder: PhotoViewHolder3, isFit: Boolean) {
            val current = holder.backgroundFit
            val container = holder.container
            if (current == isFit) return
            holder.backgroundFit = isFit
            val colors = container.context.themeColors()
            val bg = if (isFit) colors.background else colors.surface
            container.setBackgroundColor(bg)
            holder.imageView.setBackgroundColor(bg)
        }

        /**
         * Rounded cells get 4 dp margins and are clipped to a rounded outline; otherwise the
         * margins are zeroed and the outline comes from the background.
         */
        fun applyCornerRadius(holder: PhotoViewHolder3, isRounded: Boolean) {
            if (holder.roundedCorners == isRounded) return
            holder.roundedCorners = isRounded
            val marginPx = if (isRounded) holder.imageView.context.toPx(4) else 0
            val imgLayoutParams = holder.imageView.layoutParams as? FrameLayout.LayoutParams
            if (imgLayoutParams != null) {
                imgLayoutParams.setMargins(marginPx, marginPx, marginPx, marginPx)
                holder.imageView.layoutParams = imgLayoutParams
                holder.imageView.requestLayout()
            }
            if (isRounded) {
                holder.imageView.clipToOutline = true
                holder.imageView.outlineProvider = RoundedOutlineProvider(holder.imageView.context.toPx(4).toFloat(), 8)
            } else {
                holder.imageView.clipToOutline = false
                holder.imageView.outlineProvider = ViewOutlineProvider.BACKGROUND
            }
        }

        /**
         * Only the attached children are reset; holders in the recycled pool are untouched.
         */
        fun resetVisibleHolders(recyclerView: RecyclerView) {
            for (index in 0 until recyclerView.childCount) {
                val child = recyclerView.getChildAt(index)
                val holder = recyclerView.getChildViewHolder(child) as? PhotoViewHolder3 ?: continue
                PhotoImageBinder.resetImage(holder.imageView)
                holder.overlayView.visibility = View.GONE
            }
        }

        /**
         * For example, rotation 90 with no imageVersion gives "90||" followed by the cleaned
         * thumbnail.
         */
        fun photoSignature(photo: Photo): String {
            return listOf(
                photo.rotation.toString(),
                photo.imageVersion?.toString().orEmpty(),
                PhotoImageBinder.stripSensitiveParams(photo.thumbnail),
            ).joinToString("|")
        }
    }

    /**
     * Horizontal margins come from the cell's column. The vertical gap between rows is the bottom
     * share of column 0 plus the top share of column 1, split between top and bottom: a sum of 3
     * gives 1 top and 2 bottom. A single column gets the full gap on both sides.
     */
    fun applyInsets(holder: PhotoViewHolder3, position: Int) {
        val context = holder.container.context
        val gap = context.toPx(1)
        val gapCol = position % spanCount
        val (left, right) = FilmFormatUtils.distributeSpacing(gapCol, spanCount, gap)
        val (top, bottom) = if (gap <= 0) 0 to 0 else if (spanCount <= 1) gap to gap else {
            val row0Bottom = FilmFormatUtils.distributeSpacing(0, spanCount, gap).second
            val row1Top = FilmFormatUtils.distributeSpacing(1, spanCount, gap).first
            val gapBetween = row0Bottom + row1Top
            (gapBetween / 2) to (gapBetween - gapBetween / 2)
        }
        val lp = holder.container.layoutParams as? RecyclerView.LayoutParams ?: return
        lp.setMargins(left, top, right, bottom)
        holder.container.layoutParams = lp
    }

    /**
     * Outside selection mode both views are hidden. Inside it, the indicator is always shown, as a
     * check drawable when selected or a white-outlined empty circle otherwise.
     */
    fun updateSelection(holder: PhotoViewHolder3, photoId: String?) {
        if (!selectionMode) {
            holder.selectedOverlay.visibility = View.GONE
            holder.selectionIndicator.visibility = View.GONE
            return
        }
        val selected = photoId != null && selectedIds.contains(photoId)
        holder.selectedOverlay.visibility = if (selected) View.VISIBLE else View.GONE
        holder.selectionIndicator.visibility = View.VISIBLE
        holder.selectionIndicator.background = if (selected) {
            ContextCompat.getDrawable(holder.itemView.context, R.drawable.ms_check_circle_20)
        } else {
            android.graphics.drawable.GradientDrawable().apply {
                shape = android.graphics.drawable.GradientDrawable.OVAL
                setStroke(2, Color.WHITE)
                setColor(Color.TRANSPARENT)
            }
        }
    }
}

private class GridColors(val background: Int, val surface: Int)

/**
 * The fit background is black in dark theme and white otherwise; the surface colour comes from the
 * theme.
 */
private fun android.content.Context.themeColors(): GridColors =
    GridColors(if (SelrotecUtils3.isDarkTheme(this)) Color.BLACK else Color.WHITE, ThemeColors.colors(this).surface)

/**
 * Rounds to the nearest pixel: at density 2.75, 4 dp becomes 11 px.
 */
private fun android.content.Context.toPx(dp: Int): Int = (dp * resources.displayMetrics.density).roundToInt()
