/*
 * Drives a RecyclerView photo pager. Each page is a frame that stacks a matrix-scaled rotatable
 * image, a message label, a spinner and a permission button; the frame is built once per holder
 * and rebound per position. updatePhotos swaps in the photo list and five per-id url maps, then
 * prunes the per-id drawable and rotation-mode caches. After that it either re-rotates the
 * attached pages in place or rebinds all of them. bindItem resets a page, reuses a cached
 * drawable, wires zoom and gesture actions, and hands a BindIntent to PhotoImageBinder. Page
 * rotation is derived by computeRotation from the photo's rotation, its rotation mode and the
 * shared rotationOffset.
 */
package unnamed

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import coil.size.Scale

import com.selrotec.NativePhotoDetailActivity
import com.selrotec.data.model.Photo

import kotlin.math.abs

class PhotoGridAdapter2(
    val activity: NativePhotoDetailActivity?,
    val thumbLoader: PhotoDetailAction,
    val fullLoader: PhotoDetailAction,
    val sizeResolver: PhotoDetailCallback,
    val cacheKeys: PhotoDeleteAction,
    val renderer: PhotoDetailCallback,
    val decoder: PhotoDetailAction,
    val transitionHandler: PhotoDetailCallback,
    callback: PhotoDetailCallback,
    val animationSpec: PhotoDetailAction
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Captured from the parent in onCreateViewHolder. refreshVisibleRotations does nothing while
     * it is null, and isClosed reports true.
     */
    var recyclerView: RecyclerView? = null
    var photos: List<Photo> = emptyList()
    /**
     * Despite their names, these five maps hold urls keyed by photo id. bindItem passes
     * titleLabels as the thumb url, dateLabels as the detail url, locationLabels as the grid
     * display url, tagLabels as the original url and exifLabels as the high-detail url.
     */
    var dateLabels: Map<String, String> = emptyMap()
    var titleLabels: Map<String, String> = emptyMap()
    var locationLabels: Map<String, String> = emptyMap()
    var tagLabels: Map<String, String> = emptyMap()
    var exifLabels: Map<String, String> = emptyMap()
    /**
     * Ids in this set are bound with handoffFirstFrameReady set.
     */
    var selectedIds: Set<String> = emptySet()
    /**
     * Passed to isCloudLocked as its frozen flag, so a true value blanks cloud-only pages.
     */
    var sorted: Boolean = false
    /**
     * Clamped to 0..1 before it becomes a holder's zoomFactor.
     */
    var zoomScale: Float = 1.0f
    /**
     * Subtracted from every photo rotation in computeRotation.
     */
    var rotationOffset: Int = 0
    val cloudUrls = mutableMapOf<String, String>()
    /**
     * Per-id caches that survive rebinds. updatePhotos drops entries whose id left the list.
     */
    val drawableCache = mutableMapOf<String, Drawable>()
    val rotationModes = mutableMapOf<String, RotationMode>()
    
    /**
     * Construction requires a non-null activity, because !! throws on null.
     */
    val textOverlay = TextTypefaceHelper(activity!!)

    init {
        // This pairs with getItemId: the same photo id keeps the same item id across updates, so
        // RecyclerView can match holders to their photos.
        setHasStableIds(true)
    }

    fun updatePhotos(
        newPhotos: List<Photo>,
        newDateLabels: Map<String, String>,
        newTitleLabels: Map<String, String>,
        newLocationLabels: Map<String, String>,
        newTagLabels: Map<String, String>,
        newExifLabels: Map<String, String>,
        newSelectedIds: Set<String>,
        newSorted: Boolean,
        skipAdapterUpdate: Boolean
    ) {
        // The list counts as changed if the old list was empty, the sizes differ, or any index now
        // holds a different id. So the first load always takes the full notifyDataSetChanged path.
        val idListChanged = photos.isEmpty() || photos.size != newPhotos.size || 
            !newPhotos.asSequence().zip(photos.asSequence()).all { it.first.id == it.second.id }
        val labelMapsChanged = newDateLabels != dateLabels || newTitleLabels != titleLabels || 
            newLocationLabels != locationLabels || newTagLabels != tagLabels || newExifLabels != exifLabels
        // Each new photo is given its old rotation and compared to the old photo. The comparison
        // passes only when rotation is the sole difference. Example: the same id list where one
        // photo goes from 0 to 90 degrees and nothing else changes allows an in-place refresh; any
        // other field change forces a full rebind.
        val allowItemInPlaceRefresh = !idListChanged && !labelMapsChanged &&
            newSelectedIds == selectedIds && newSorted == sorted &&
            newPhotos.zip(photos).all { it.first.copy(rotation = it.second.rotation) == it.second }

        photos = newPhotos
        dateLabels = newDateLabels
        titleLabels = newTitleLabels
        locationLabels = newLocationLabels
        tagLabels = newTagLabels
        exifLabels = newExifLabels
        selectedIds = newSelectedIds
        sorted = newSorted
        // Pruning happens even when skipAdapterUpdate is true, so the caches never outlive the
        // list they were built for.
        val validIds = newPhotos.map { it.id }.toSet()
        drawableCache.keys.retainAll(validIds)
        rotationModes.keys.retainAll(validIds)
        // With skipAdapterUpdate, the state is replaced but RecyclerView is not told. The caller
        // must refresh the views itself.
        if (!skipAdapterUpdate) {
            if (allowItemInPlaceRefresh) {
                refreshVisibleRotations(clearBaked = true)
            } else {
                notifyDataSetChanged()
            }
        }
    }

    companion object {
        @JvmStatic
        fun findCenteredHolder(viewAt: RecyclerView, photoId: String): PhotoViewHolder2? {
            val containerCenter = (viewAt.paddingLeft + viewAt.width - viewAt.paddingRight) / 2
            var closestDistance = Int.MAX_VALUE
            var bestHolder: PhotoViewHolder2? = null
            for (i in 0 until viewAt.childCount) {
                val childView = viewAt.getChildAt(i)
                val holder = viewAt.getChildViewHolder(childView) as? PhotoViewHolder2 ?: continue
                if (holder.photoId == photoId) {
                    val childCenter = (childView.left + childView.right) / 2
                    val distance = abs(childCenter - containerCenter)
                    if (distance < closestDistance) {
                        closestDistance = distance
                        bestHolder = holder
                    }
                }
            }
            // The match counts only within a quarter of the item width, falling back to the pager
            // width when the item is unmeasured. Example: a 1080px pager with 1080px pages gives a
            // threshold of 270. A page offset 300px mid-swipe returns null; a settled page at
            // distance 0 is returned.
            return if (bestHolder != null && closestDistance <= (bestHolder.itemView.width.takeIf { it > 0 } ?: viewAt.width) / 4) {
                bestHolder
            } else {
                null
            }
        }
    }

    override fun getItemCount(): Int {
        return photos.size
    }

    override fun getItemId(position: Int): Long {
        // A position outside the list yields -1.
        val id = photos.getOrNull(position)?.id ?: return -1L
        // Stable 64-bit hash of the photo id
        var hash = 1125899906842597L
        for (ch in id) {
            // Long overflow wraps silently, so the value is deterministic but not unique. Equal
            // ids always give equal item ids. Example: "a" gives 1125899906842597*31+97 =
            // 34902897112120604.
            hash = hash * 31L + ch.code
        }
        return hash
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // This records the pager for the rest of the adapter. The cast leaves it null if the
        // parent is not a RecyclerView.
        recyclerView = parent as? RecyclerView
        val frame = PhotoFrameLayout(parent.context)
        frame.setBackgroundColor(Color.TRANSPARENT)
        frame.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        
        val image = RotatableImageView(parent.context)
        // MATRIX scale type lets updateImageMatrix place, zoom and rotate the drawable.
        image.scaleType = ImageView.ScaleType.MATRIX
        image.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        
        val label = TextView(parent.context)
        label.setTextColor(Color.WHITE)
        label.textSize = 16f
        label.gravity = Gravity.CENTER
        label.visibility = View.GONE
        label.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        
        val progress = ProgressBar(parent.context)
        val density = parent.context.resources.displayMetrics.density
        progress.layoutParams = FrameLayout.LayoutParams(
            (40 * density).toInt(),
            (40 * density).toInt(),
            Gravity.CENTER
        )
        
        val permissionButton = TextView(parent.context)
        permissionButton.text = "重新授权"
        permissionButton.setTextColor(0xFF000000.toInt())
        permissionButton.textSize = 14f
        permissionButton.gravity = Gravity.CENTER
        permissionButton.visibility = View.GONE
        // Wide horizontal padding plus the 999px corner radius below make the button a fully
        // rounded pill, since the radius exceeds half its height.
        permissionButton.setPadding((density * 24).toInt(), (density * 9).toInt(), (density * 24).toInt(), (density * 9).toInt())
        permissionButton.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(Color.WHITE)
            cornerRadius = 999f
        }
        permissionButton.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER
        ).apply {
            // Centered like the label, then pushed 56dp lower so it sits under the label's
            // message.
            topMargin = (density * 56).toInt()
        }
        
        // Views added later draw on top, so the label, spinner and button cover the image.
        frame.addView(image)
        frame.addView(label)
        frame.addView(progress)
        frame.addView(permissionButton)
        
        return PhotoViewHolder2(frame, frame, image, label, progress, permissionButton)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as PhotoViewHolder2, position)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        val photoHolder = holder as PhotoViewHolder2
        val image = photoHolder.image
        // Teardown drops the image, its pending rotation, the zoom listeners and the frame
        // actions. A recycled holder then keeps no callbacks tied to the previous photo.
        PhotoImageBinder.resetImage(image)
        image.setImageDrawable(null)
        image.setPendingRotation(null)
        image.rotation = 0f
        val zoomHandler = photoHolder.zoomHandler
        zoomHandler?.scaleListener = null
        zoomHandler?.listener = null
        val frame = photoHolder.frame
        frame.renderAction = null
        frame.loadAction = null
        frame.transition = null
        frame.dispatcher = null
        transitionHandler.invoke(false)
        // A null photoId makes refreshVisibleRotations and findCenteredHolder skip this holder
        // until it is bound again.
        photoHolder.photoId = null
        if (photoHolder.needsReset) {
            photoHolder.needsReset = false
            photoHolder.reset()
        }
        super.onViewRecycled(photoHolder)
    }

    fun refreshVisibleRotations(clearBaked: Boolean) {
        val recyclerView = this.recyclerView ?: return
        for (index in 0 until recyclerView.childCount) {
            val childView = recyclerView.getChildAt(index)
            val holder = recyclerView.getChildViewHolder(childView) as? PhotoViewHolder2 ?: continue
            val photoId = holder.photoId ?: continue
            // Each attached holder is looked up by id with a linear scan of the list. Holders
            // whose photo left the list are skipped.
            val photo = photos.firstOrNull { it.id == photoId } ?: continue
            val rotationMode = rotationModes[photo.id] ?: RotationMode.RAW_WITH_VIEW_ROTATION
            // A baked image already has its old rotation in its pixels, so it cannot just be
            // turned. Its cache entry and mode are dropped and the item is rebound to load fresh
            // pixels.
            if (clearBaked && rotationMode == RotationMode.BAKED_ROTATION_ZERO) {
                drawableCache.remove(photo.id)
                rotationModes.remove(photo.id)
                val adapterPosition = holder.bindingAdapterPosition
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    notifyItemChanged(adapterPosition)
                }
                continue
            }
            bindRotation(holder, photo, rotationMode)
            val currentDrawable = holder.image.drawable
            val targetRotation = computeRotation(photo, rotationMode)
            // Only a non-zero rotation over an existing drawable needs the rotated-drawable path.
            // Otherwise the view rotation set by bindRotation is shown directly.
            if (currentDrawable != null && targetRotation != 0f) {
                holder.applyRotatedDrawable(currentDrawable, targetRotation)
            } else {
                holder.setRotationDisplayed(true)
            }
        }
    }

    fun computeRotation(photo: Photo, rotationMode: RotationMode): Float {
        // Baked mode treats the pixels as upright, so only the offset applies. Otherwise the
        // rotation comes from the current list's copy of the photo, not the argument.
        val baseRotation = if (rotationMode == RotationMode.BAKED_ROTATION_ZERO) 0 else findPhoto(photo).rotation
        // The double modulo folds negatives into 0..359. Example: rotation 90 with offset 180
        // gives (-90 % 360) = -90, then -90 + 360 = 270, then 270 % 360 = 270f.
        return (((baseRotation - rotationOffset) % 360) + 360) % 360f
    }

    fun bindRotation(viewHolder: PhotoViewHolder2, photo: Photo, rotationMode: RotationMode) {
        val degrees = computeRotation(photo, rotationMode)
        // A zero rotation is passed as null, meaning no pending rotation.
        viewHolder.image.setPendingRotation(degrees.takeIf { it != 0f })
        viewHolder.image.rotation = degrees
        // A running rotation animation is cancelled so it cannot overwrite the angle just set.
        viewHolder.image.animator?.cancel()
        viewHolder.image.updateImageMatrix()
    }

    /** The url maps of the last update, under the names the bind-result handler reads them by. */
    val resolvedUrls: Map<String, String> get() = dateLabels
    /**
     * These are the same maps that bindItem reads under other names.
     */
    val fallbackUrls: Map<String, String> get() = titleLabels
    val localUrls: Map<String, String> get() = locationLabels
    val detailHighUrls: Map<String, String> get() = exifLabels

    /** What each page last showed: its url, drawable and the asset it came from. */
    val displayedUrls = mutableMapOf<String, String>()
    val displayedDrawables = mutableMapOf<String, Drawable>()
    val displayedImageInfo = mutableMapOf<String, DetailAsset?>()

    /** True once the pager is detached, so late bind results are dropped. */
    val isClosed: () -> Boolean = { recyclerView == null }

    /** A page's rotation as it is drawn. */
    data class PageTransform(val rotation: Float)

    /**
     * Uses the page's stored rotation mode, or raw mode with view rotation when none is stored.
     */
    fun transformFor(photo: Photo): PageTransform =
        PageTransform(computeRotation(photo, rotationModes[photo.id] ?: RotationMode.RAW_WITH_VIEW_ROTATION))

    /** Turns a freshly bound page the way its image was rendered. */
    fun bindOverlay(viewHolder: PhotoViewHolder2, photo: Photo, info: DetailAsset?) {
        /**
         * Precedence is the mode reported by the loaded asset, then the stored mode, then raw. The
         * result is stored so later refreshes and cache hits rotate the page the same way.
         */
        val mode = info?.renderMode ?: rotationModes[photo.id] ?: RotationMode.RAW_WITH_VIEW_ROTATION
        rotationModes[photo.id] = mode
        bindRotation(viewHolder, photo, mode)
    }

    /** A page whose image could not be loaded says why. */
    fun bindFailure(viewHolder: PhotoViewHolder2, photo: Photo) = bindPermissionState(viewHolder, photo)

    /** Pages show no backdrop behind the photo. */
    fun overlayAlpha(photo: Photo, info: DetailAsset?): Float = 0f

    fun bindPermissionState(viewHolder: PhotoViewHolder2, photo: Photo) {
        val isMissing = photo.url.startsWith("content://") && activity != null && if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
        } else {
            ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        }
        viewHolder.label.visibility = View.VISIBLE
        // Both branches set or clear the click listeners and the button visibility. A reused
        // holder therefore never keeps the other state's controls.
        if (isMissing) {
            TextTypefaceHelper.setRegularText(textOverlay, viewHolder.label, "相册权限已失效")
            viewHolder.label.setOnClickListener(AdapterClickListener(this, 0))
            viewHolder.permissionButton.visibility = View.VISIBLE
            viewHolder.permissionButton.setOnClickListener(AdapterClickListener(this, 1))
        } else {
            TextTypefaceHelper.setRegularText(textOverlay, viewHolder.label, "照片暂不可用")
            viewHolder.label.setOnClickListener(null)
            viewHolder.permissionButton.visibility = View.GONE
            viewHolder.permissionButton.setOnClickListener(null)
        }
    }

    /** A cloud-only photo cannot be shown while the cloud storage is [frozen]. */
    fun isCloudLocked(photo: Photo, frozen: Boolean): Boolean =
        frozen && photo.assetIdentifier?.startsWith("cloud:") == true && !PhotoImageBinder.isLocalUri(photo.url)

    fun getCloudUrl(photo: Photo): String? {
        return cloudUrls[photo.id]
    }

    fun findPhoto(photo: Photo): Photo {
        // Falls back to the given photo when its id is no longer in the list.
        return photos.firstOrNull { it.id == photo.id } ?: photo
    }

    fun bindItem(viewHolder: PhotoViewHolder2, position: Int) {
        val frame = viewHolder.frame
        val image = viewHolder.image
        val label = viewHolder.label
        // A stale position leaves the holder untouched.
        val photo = photos.getOrNull(position) ?: return
        val detailActivity = activity
        
        val previousPhotoId = viewHolder.photoId
        // The old image is cleared only when the holder switches to a different photo. Rebinding
        // the same photo keeps its image on screen and avoids a blank flash.
        if (previousPhotoId != null && previousPhotoId != photo.id) {
            image.setImageDrawable(null)
        }
        
        image.scaleType = ImageView.ScaleType.MATRIX
        viewHolder.photoId = photo.id
        image.tag = photo.id
        
        // The per-id transition name ties this image to its shared-element transition.
        val transitionName = "selrotec_photo_${photo.id}"
        androidx.core.view.ViewCompat.setTransitionName(image, transitionName)
        // Only the page matching the activity's current photo takes the activity's rotation mode.
        // Every other page starts in raw mode.
        val rotationMode = if (detailActivity != null && photo.id == detailActivity.currentPhotoId) {
            detailActivity.currentRotationMode ?: RotationMode.RAW_WITH_VIEW_ROTATION
        } else {
            RotationMode.RAW_WITH_VIEW_ROTATION
        }
        bindRotation(viewHolder, photo, rotationMode)
        viewHolder.setDetailPending(false)
        viewHolder.zoomFactor = zoomScale.coerceIn(0f, 1f)
        viewHolder.reset()
        image.translationY = 0f
        image.translationX = 0f
        image.scaleX = 1f
        image.scaleY = 1f
        image.alpha = 1f
        image.updateImageMatrix()

        // The needsReset flag is consumed here and in onViewRecycled, so each request causes one
        // extra reset.
        if (viewHolder.needsReset) {
            viewHolder.needsReset = false
            viewHolder.reset()
        }
        val cachedDrawable = drawableCache[photo.id]
        // Prefer keeping existing drawable if present
        if (image.drawable == null && cachedDrawable != null) image.setImageDrawable(cachedDrawable)
        // With a cached drawable, the rotation is rebound using the stored mode, which replaces
        // the mode chosen above. If the activity reports the rotation baked, the drawable is
        // applied at 0 degrees.
        if (image.drawable != null && cachedDrawable != null) {
            val cachedRotationMode = rotationModes[photo.id] ?: RotationMode.RAW_WITH_VIEW_ROTATION
            bindRotation(viewHolder, photo, cachedRotationMode)
            val currentDrawable = image.drawable
            if (currentDrawable != null) {
                if (detailActivity != null && detailActivity.isRotationBaked(photo.id)) {
                    viewHolder.applyRotatedDrawable(currentDrawable, 0f)
                } else if (computeRotation(photo, cachedRotationMode) != 0f) {
                    viewHolder.applyRotatedDrawable(currentDrawable, computeRotation(photo, cachedRotationMode))
                } else {
                    viewHolder.setRotationDisplayed(false)
                }
            }
            detailActivity?.onImageBound(image, photo.id)
        }

        // New actions are built on every bind, so the frame's handlers always carry the current
        // photo and holder.
        val photoAction = AdapterPhotoLambda(this, photo, 14)
        val holderAction = HolderPhotoLambda(viewHolder, photo, this, 29)
        frame.renderAction = fullLoader
        frame.loadAction = photoAction
        frame.transition = transitionHandler
        frame.dispatcher = ActionDispatcher2(viewHolder, holderAction, decoder, 21)
        // One zoom handler is created per holder and reused. Its tuning values and listeners are
        // set again on every bind because onViewRecycled clears the listeners.
        val zoomHandler = viewHolder.zoomHandler
            ?: ImageZoomHandler(image, frame).also { viewHolder.zoomHandler = it }
        zoomHandler.useHalfHeightDismiss = false
        zoomHandler.baseDp = 60
        zoomHandler.flingVelocity = 2000f
        zoomHandler.overscrollDamping = 0.08f
        zoomHandler.resetDuration = 180
        zoomHandler.swipeDuration = 110
        zoomHandler.scaleListener = HolderCallbackLambda(viewHolder, holderAction, 28)
        zoomHandler.listener = ZoomDismissHandler(renderer, viewHolder, holderAction, decoder)
        frame.post(HolderRunnable(4, viewHolder))
        // Here sorted serves as the frozen flag. A locked page shows only its message, reports a
        // null image to the activity and returns before any load starts.
        if (isCloudLocked(photo, sorted)) {
            viewHolder.progressBar.visibility = View.GONE
            image.visibility = View.GONE
            viewHolder.label.visibility = View.VISIBLE
            TextTypefaceHelper.setRegularText(
                textOverlay,
                viewHolder.label,
                "云存储已冻结\n续费或购买容量包后可查看"
            )
            viewHolder.reset()
            detailActivity?.onImageBound(null, photo.id)
            return
        }
        // These overlays may still be visible from a previous lock or failure state on this reused
        // holder.
        viewHolder.label.visibility = View.GONE
        viewHolder.permissionButton.visibility = View.GONE
        image.visibility = View.VISIBLE
        val currentLoadedDrawable = image.drawable
        val hadExistingDrawable = currentLoadedDrawable != null
        // An image that has not been laid out reports 0, so the request falls back to a 2048px
        // box.
        val safeWidth = image.width.takeIf { it > 0 } ?: 2048
        val safeHeight = image.height.takeIf { it > 0 } ?: 2048
        // If a drawable is already shown, it stays until the new load replaces it. Baking is
        // disabled for photos the activity already reports as baked. The result callbacks receive
        // the holder and photo, so a late result can be matched to its page.
        PhotoImageBinder.bind(
            image,
            BindIntent(
                photo.id,
                DetailMode.DETAIL,
                safeWidth,
                safeHeight,
                photo = photo,
                cloudThumbUrl = titleLabels[photo.id],
                cloudDetailUrl = dateLabels[photo.id],
                sessionGridDisplayUrl = locationLabels[photo.id],
                scale = Scale.FIT,
                keepCurrentDrawable = hadExistingDrawable,
                clearOnMiss = true,
                autoBake = BakeMode.DETAIL,
                bakeNowOnWaitingDetail = detailActivity?.isRotationBaked(photo.id) != true,
                cloudOriginalUrl = tagLabels[photo.id],
                detailHighUrl = exifLabels[photo.id],
                handoffFirstFrameReady = selectedIds.contains(photo.id),
                allowBakedDetail = detailActivity?.isRotationBaked(photo.id) != true,
                paintOntoImageView = false,
            ),
            SwitchingLambda(viewHolder, photo, this, hadExistingDrawable, detailActivity, 2) as (BindResult) -> Unit,
            DetailBindCallback(viewHolder, photo, this, detailActivity, 11),
        )
    }
}
