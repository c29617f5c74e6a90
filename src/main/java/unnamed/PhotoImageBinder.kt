/*
 * Binds photo images into ImageViews through Coil, keeps a capped prefetch queue and publishes
 * load counters as a StateFlow. bind turns a BindIntent into a ResolvedBind through resolveRequest
 * and paints any seed bitmap or cached preview at once. Only after that does it enqueue a Coil
 * request, whose Disposable is kept in a view tag. Tags for generation, photo id and cache key let
 * isCurrentBind drop results that belong to an earlier bind. prefetch resolves intents the same
 * way but keeps its Disposables in pendingRequests, keyed by prefix and cache key, and the counter
 * updates here are followed by publishStats.
 */
package unnamed

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import coil.Coil
import coil.ImageLoader
import coil.decode.DataSource
import coil.memory.MemoryCache
import coil.request.CachePolicy
import coil.request.Disposable
import coil.request.ImageRequest
import coil.size.Precision
import coil.size.Scale
import coil.size.Size
import com.selrotec.R
import com.selrotec.data.model.Photo
import java.io.File
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Semaphore

object PhotoImageBinder {
    /**
     * When set, memoryClassLimit returns this value unchanged instead of asking ActivityManager,
     * so it also drives prefetchLimitFor. describeStats still raises it to at least 64.
     */
    @Volatile var memoryClassOverride: Int? = null
    /**
     * Read by bind. When true, home and grid binds do not enqueue a Coil load themselves, and when
     * they found no preview they clear the view's cache key tag.
     */
    @JvmField @Volatile var prefetchEnabled: Boolean = false
    /**
     * Main-thread scope with a SupervisorJob, so one failing child coroutine does not cancel its
     * siblings. Main.immediate runs work at once when the caller is already on the main thread.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val inFlightKeys = ConcurrentHashMap.newKeySet<String>()
    private val queuedKeys = ConcurrentHashMap.newKeySet<String>()
    private val decodePermits = Semaphore(4)
    /**
     * Source of bind tokens. It starts at 1 and each bind takes the next value, so the first bind
     * gets 2 and every later bind gets a larger number.
     */
    val bindGeneration = AtomicLong(1L)
    /**
     * Query parameter names, compared in lower case, that stripSensitiveParams drops. Keys
     * containing signature, token, credential or expires are dropped as well even when they are
     * not listed here.
     */
    val sensitiveParamNames = setOf(
        "v",
        "t",
        "accesskeyid",
        "expires",
        "expiresat",
        "expiration",
        "security-token",
        "signature",
        "token",
        "x-amz-credential",
        "x-amz-date",
        "x-amz-expires",
        "x-amz-security-token",
        "x-amz-signature",
        "x-oss-access-key-id",
        "x-oss-credential",
        "x-oss-date",
        "x-oss-expires",
        "x-oss-security-token",
        "x-oss-signature",
    )
    /**
     * Counts every load that passes through enqueueImageRequest, whether or not the image was
     * already in memory.
     */
    val requestCount = AtomicLong()
    val prefetchCount = AtomicLong()
    /**
     * Incremented by enqueueImageRequest and prefetch when isCached finds the key in memory.
     * loadCount counts the other case.
     */
    val memoryRequestCount = AtomicLong()
    /**
     * Prefetch targets that were not enqueued because they were already cached.
     */
    val skippedLoadCount = AtomicLong()
    /**
     * memoryHitCount, diskHitCount and networkHitCount are raised here only by recordSource, once
     * for each DataSource Coil reports.
     */
    val memoryHitCount = AtomicLong()
    val diskHitCount = AtomicLong()
    val networkHitCount = AtomicLong()
    val loadCount = AtomicLong()
    @JvmField val cancelCount = AtomicLong()
    @JvmField val forgetCount = AtomicLong()
    val cancelKeyCount = AtomicLong()
    val evictionCount = AtomicLong()
    @JvmField val failureCount = AtomicLong()
    /**
     * Largest totalCacheSize seen at the moment a load was enqueued, kept through setMax.
     */
    val peakQueueSize = AtomicLong()
    /**
     * Largest size of pendingRequests seen right after a prefetch enqueue.
     */
    val maxQueueSize = AtomicLong()
    /**
     * Per cache key count of loads enqueued by enqueueImageRequest. forgetKey decrements a count
     * and removes the entry at zero, and totalCacheSize sums the counts.
     */
    val refCounts = ConcurrentHashMap<String, AtomicLong>()
    /**
     * Prefetch Disposables keyed as prefix, colon, cache key. The map is shared by all prefixes,
     * so the prefetch limit applies to the map as a whole.
     */
    @JvmField val pendingRequests = ConcurrentHashMap<String, Disposable>()
    /**
     * Holds a snapshot with every counter at zero until the first publishStats replaces it.
     */
    val statsFlow = MutableStateFlow(CacheStats(0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0, 0, 0L, 0, 0))
    /**
     * Read-only view of statsFlow, used by observers and by describeStats.
     */
    val currentStats: StateFlow<CacheStats> = statsFlow.asStateFlow()

    @JvmStatic
    @JvmOverloads
    fun bind(
        view: ImageView,
        runtime: BindIntent,
        onDisplayResolved: ((BindResult) -> Unit)? = null,
        onLargeLoadFailure: (() -> Unit)? = null,
        onWarmerJobFailed: ((Any?) -> Unit)? = null,
    ) {
        val viewContext = view.context
        // The previous token is read before it is replaced, so the keep-as-is path below can
        // restore it.
        val token = view.getTag(R.id.native_gallery_bind_generation_tag)
        // Once the new generation and photo id are tagged, results of earlier binds fail
        // isCurrentBind unless the view's cache key still matches their plan.
        val generation = bindGeneration.incrementAndGet()
        view.setTag(R.id.native_gallery_bind_generation_tag, generation)
        view.setTag(R.id.native_gallery_bind_photo_tag, runtime.photoId)
        // resolveRequest chooses the URL, render mode and ImageLoadPlan. A null plan means there
        // is nothing loadable.
        val request = resolveRequest(viewContext, runtime)
        // The attached Photo's rotation wins over the intent's own rotation.
        val rot = runtime.photo?.rotation ?: runtime.rotation
        val displayMode = request.renderMode
        // The waitingForBake flag of the ResolvedBind. It selects the placeholder branches below
        // and is reported to the callback in the hasAnyRemoteUrl position.
        val hasAnyRemoteUrl = request.waitingForBake
        // A recycled seed bitmap is ignored, since Android cannot draw a recycled bitmap.
        val grabbedBmp = runtime.seedBitmap?.takeUnless { it.isRecycled }
        if (grabbedBmp != null) {
            val drawable = BitmapDrawable(view.resources, grabbedBmp)
            // Without paintOntoImageView the seed is only reported through the callback, not
            // drawn.
            if (runtime.paintOntoImageView) {
                view.setImageDrawable(drawable)
                applyRotation(runtime, view, displayMode, rot)
            }
            dispatchResult(request, onDisplayResolved, runtime, displayMode, hasAnyRemoteUrl, view, generation, LoadSource.SEEDED, drawable)
        }
        val imageRequest = request.plan
        // No plan means nothing is loaded. With a seed the seed stays; otherwise a placeholder, a
        // cleared view or an EMPTY result is chosen.
        if (imageRequest == null) {
            if (grabbedBmp == null) {
                if (hasAnyRemoteUrl) {
                    val placeholder = runtime.placeholder
                    if (placeholder != null && runtime.paintOntoImageView) {
                        view.setImageDrawable(placeholder)
                        // Rotation is reset so the placeholder is not shown turned by the photo's
                        // angle.
                        view.setRotation(0f)
                        dispatchResult(request, onDisplayResolved, runtime, displayMode, hasAnyRemoteUrl, view, generation, LoadSource.WAITING_BAKE, runtime.placeholder)
                        return
                    }
                }
                // Clearing also cancels any running load and drops the cache key tag, so the next
                // bind does not see the old key.
                if (!runtime.keepCurrentDrawable && runtime.clearOnMiss && runtime.paintOntoImageView) {
                    disposeRequest(view)
                    view.setImageDrawable(null)
                    view.setTag(R.id.image_cache_key_tag, null)
                    dispatchResult(request, onDisplayResolved, runtime, displayMode, hasAnyRemoteUrl, view, generation, LoadSource.EMPTY)
                    return
                }
                // When the view keeps its drawable, only the EMPTY result is reported.
                dispatchResult(request, onDisplayResolved, runtime, displayMode, hasAnyRemoteUrl, view, generation, LoadSource.EMPTY)
            }
            return
        }

        val cacheKey = imageRequest.cacheKey
        // For local grid thumbnails, the photo id is mapped to the local source in
        // CacheHolder.cache. Blank ids or sources are not stored.
        if (runtime.tier == DetailMode.GRID_THUMB && isLocalUri(imageRequest.source)) {
            val photoId = runtime.photoId
            val localUrl = imageRequest.source
            if (!photoId.isBlank() && !localUrl.isBlank()) {
                CacheHolder.cache[photoId] = localUrl
            }
        }
        // HOME_COVER counts as home mode here, so it can also stop at a cached preview, but
        // loadHigherQuality returns at once for it.
        val isHomeMode = runtime.tier == DetailMode.HOME_THUMB || runtime.tier == DetailMode.HOME_COVER
        val isGridMode = runtime.tier == DetailMode.GRID_THUMB
        val allowPrefetch = isHomeMode || isGridMode
        // The cache key tag records which plan the current drawable came from. A ColorDrawable is
        // not treated as a real image.
        val currentDrawable = view.drawable
        val tagKey = view.getTag(R.id.image_cache_key_tag) as? String

        // The view already shows this exact image: keep it and only refresh the bind state.
        if (tagKey == cacheKey && currentDrawable != null && currentDrawable !is ColorDrawable && grabbedBmp == null) {
            // Restoring the earlier token means results that still carry it keep passing
            // isCurrentBind. This bind's own results pass too, through the cache key match.
            if (token != null) view.setTag(R.id.native_gallery_bind_generation_tag, token)
            applyRotation(runtime, view, displayMode, rot)
            dispatchResult(request, onDisplayResolved, runtime, displayMode, hasAnyRemoteUrl, view, generation, LoadSource.MEMORY, currentDrawable, true, cacheKey)
            loadHigherQuality(runtime, request, imageRequest, viewContext, rot, view, onWarmerJobFailed, generation, currentDrawable)
            return
        }

        // The previous load is cancelled before the new key is tagged, so it does not keep running
        // for a view that now shows another key.
        disposeRequest(view)
        view.setTag(R.id.image_cache_key_tag, cacheKey)

        var hasPreview = false
        var cachedPreview: Drawable? = null
        // The preview lookup runs only without a seed bitmap. The native bitmap cache is tried
        // before Coil's memory cache, and a Coil hit for a thumbnail tier is copied into the
        // native cache so the next bind finds it there first.
        if (grabbedBmp == null) {
            val imageContext = view.context
            val planKey = imageRequest.cacheKey
            val nativeBitmap = if (NativeGalleryHelpers.isThumbnailType(imageRequest.tier)) NativeGalleryHelpers.getCachedBitmap(planKey) else null
            if (nativeBitmap != null) {
                cachedPreview = BitmapDrawable(view.resources, nativeBitmap)
                if (runtime.paintOntoImageView) view.setImageDrawable(cachedPreview)
                hasPreview = true
            } else {
                // The lookup key matches the memoryCacheKey that buildRequest sets, so earlier
                // loads of this plan are found.
                val memoryBitmap = Coil.imageLoader(imageContext).memoryCache?.get(MemoryCache.Key(planKey))?.bitmap
                if (memoryBitmap != null) {
                    if (NativeGalleryHelpers.isThumbnailType(imageRequest.tier)) {
                        NativeGalleryHelpers.cacheBitmap(imageContext, planKey, memoryBitmap)
                    }
                    cachedPreview = BitmapDrawable(view.resources, memoryBitmap)
                    if (runtime.paintOntoImageView) view.setImageDrawable(cachedPreview)
                    hasPreview = true
                }
            }
        }

        val previewDrawable = if (hasPreview) cachedPreview else null
        // With a painted preview, home and grid binds stop here after loadHigherQuality. Other
        // tiers, such as DETAIL, fall through and still enqueue the full load.
        if (hasPreview && runtime.paintOntoImageView) {
            applyRotation(runtime, view, displayMode, rot)
            dispatchResult(request, onDisplayResolved, runtime, displayMode, hasAnyRemoteUrl, view, generation, LoadSource.MEMORY, previewDrawable, true, cacheKey)
            if (previewDrawable != null) {
                loadHigherQuality(runtime, request, imageRequest, viewContext, rot, view, onWarmerJobFailed, generation, previewDrawable)
            }
            if (isHomeMode || isGridMode) return
        } else if (hasPreview) {
            dispatchResult(request, onDisplayResolved, runtime, displayMode, hasAnyRemoteUrl, view, generation, LoadSource.MEMORY, previewDrawable, true, cacheKey)
            if (isHomeMode || isGridMode) return
        } else if (hasAnyRemoteUrl && grabbedBmp == null) {
            val placeholder = runtime.placeholder
            if (placeholder != null && runtime.paintOntoImageView && !runtime.keepCurrentDrawable) {
                view.setImageDrawable(placeholder)
                view.setRotation(0f)
            }
            dispatchResult(request, onDisplayResolved, runtime, displayMode, hasAnyRemoteUrl, view, generation, LoadSource.WAITING_BAKE, view.drawable)
        } else if (grabbedBmp == null && !runtime.keepCurrentDrawable && runtime.clearOnMiss && runtime.paintOntoImageView) {
            view.setImageDrawable(null)
            applyRotation(runtime, view, displayMode, rot)
        } else if (grabbedBmp == null) {
            applyRotation(runtime, view, displayMode, rot)
        }

        // Every tier other than home and grid always enqueues here. Home and grid enqueue only
        // while prefetchEnabled is false, and shouldCache is true only for them.
        if (!prefetchEnabled || !allowPrefetch) {
            enqueueImageRequest(
                view = view,
                runtime = runtime,
                context = viewContext,
                request = request,
                imageRequest = imageRequest,
                token = generation,
                shouldCache = allowPrefetch,
                isGridMode = isGridMode,
                onDisplayResolved = onDisplayResolved,
                onLargeLoadFailure = onLargeLoadFailure,
                onWarmerJobFailed = onWarmerJobFailed,
            )
            return
        }
        // With prefetch on, a home or grid bind without a preview enqueues nothing. The key tag is
        // cleared so a later bind of this key does not take the keep-as-is path with whatever
        // drawable remains.
        if (!hasPreview) {
            view.setTag(R.id.image_cache_key_tag, null)
        }
    }

    /**
     * Starts a Dezoomify prefetch of the slot's generation candidate, using the drawable now shown
     * as its placeholder and a RetryCallback that carries this bind's token. It runs only for
     * HOME_THUMB and GRID_THUMB, only when a candidate exists, and only when neither URL is a
     * thumbnail cache path. The two URLs must also be equal after stripSensitiveParams, so
     * a.jpg?w=1&token=a and a.jpg?w=1&token=b count as the same image.
     */
    fun loadHigherQuality(
        runtime: BindIntent,
        request: ResolvedBind,
        imageRequest: ImageLoadPlan,
        context: Context,
        rot: Int,
        view: ImageView,
        onWarmerJobFailed: ((Any?) -> Unit)?,
        token: Long,
        placeholder: Drawable,
    ) {
        if (runtime.tier != DetailMode.HOME_THUMB && runtime.tier != DetailMode.GRID_THUMB) return
        val candidate = request.slotGenerationCandidate ?: return
        val uri = candidate.url

        if (ThumbnailCache.isThumbnailPath(uri) || ThumbnailCache.isThumbnailPath(imageRequest.source)) return
        if (stripSensitiveParams(imageRequest.source) != stripSensitiveParams(uri)) return

        // The Photo's imageVersion wins over the intent's own version.
        Dezoomify.prefetch(
            context,
            runtime.photoId,
            uri,
            runtime.width,
            runtime.height,
            runtime.scale,
            rot,
            runtime.photo?.imageVersion ?: runtime.imageVersion,
            placeholder,
            candidate.forGrid,
            RetryCallback(token, runtime, request, view, onWarmerJobFailed),
        )
    }

    /**
     * Builds the Coil request for imageRequest, with RenderCallback and ImageLoadAction2 wrapped
     * in a TargetAdapter. It updates the counters and reference count, then stores the Disposable
     * in the view's disposable tag, where disposeRequest and disposeTree find it. Both callback
     * objects receive the bind token and the plan.
     */
    private fun enqueueImageRequest(
        view: ImageView,
        runtime: BindIntent,
        context: Context,
        request: ResolvedBind,
        imageRequest: ImageLoadPlan,
        token: Long,
        shouldCache: Boolean,
        isGridMode: Boolean,
        onDisplayResolved: ((BindResult) -> Unit)?,
        onLargeLoadFailure: (() -> Unit)?,
        onWarmerJobFailed: ((Any?) -> Unit)?,
    ) {
        val scale = runtime.scale
        val rot = runtime.photo?.rotation ?: runtime.rotation
        val callbackRef = RenderCallback(
            view,
            shouldCache,
            runtime,
            request.waitingForBake,
            rot,
            imageRequest.cacheKey,
            request.renderMode,
            request,
            context,
            token,
            onDisplayResolved,
            imageRequest,
            onWarmerJobFailed,
        )
        val failureCallbackRef = ImageLoadAction2(
            view,
            shouldCache,
            request,
            isGridMode,
            runtime,
            rot,
            onDisplayResolved,
            onLargeLoadFailure,
            onWarmerJobFailed,
            token,
            imageRequest,
        )
        val loaderContext = view.context
        val loader = Coil.imageLoader(loaderContext)
        // The cache check happens before the enqueue, so memoryRequestCount reflects what was
        // cached at request time.
        val wasCached = isCached(loader, imageRequest)
        requestCount.incrementAndGet()
        (if (wasCached) memoryRequestCount else loadCount).incrementAndGet()
        // compute creates the counter on first use and increments it atomically per key, and
        // forgetKey undoes one increment. Example: two binds of the same key leave a count of 2.
        val refs = refCounts.compute(imageRequest.cacheKey) { _, counter ->
            (counter ?: AtomicLong()).also { it.incrementAndGet() }
        }
        // peakQueueSize tracks the highest total of reference counts, not the number of Coil
        // requests in flight.
        peakQueueSize.setMax(totalCacheSize().toLong())
        if ((refs?.get() ?: 0L) > 1L) {
            publishStats()
        }
        publishStats()
        // The Disposable returned by enqueue is stored on the view, so a later bind, resetImage or
        // disposeTree can cancel it.
        view.setTag(
            R.id.native_gallery_disposable_tag,
            loader.enqueue(
                buildRequest(loaderContext, imageRequest, scale)
                    .listener(ImageLoadListener(imageRequest))
                    .target(TargetAdapter(failureCallbackRef, loaderContext, imageRequest, callbackRef))
                    .build(),
            ),
        )
    }

    /**
     * A result belongs to the current bind when the view still carries the same photo id. It must
     * also carry either the same generation token or a cache key tag equal to this request's plan
     * key. A view rebound to another photo fails the first check, and a null cache key tag fails
     * the fallback. The fallback is why the keep-as-is path in bind, which restores an older
     * token, still accepts its own results.
     */
    fun isCurrentBind(
        view: ImageView,
        runtime: BindIntent,
        token: Long,
        request: ResolvedBind,
    ): Boolean {
        if (view.getTag(R.id.native_gallery_bind_photo_tag) != runtime.photoId) return false
        val currentToken = view.getTag(R.id.native_gallery_bind_generation_tag)
        if (currentToken == token) return true
        val currentCacheKey = view.getTag(R.id.image_cache_key_tag) ?: return false
        return currentCacheKey == request.plan?.cacheKey
    }

    /**
     * Does nothing unless the intent asks for view rotation. BAKED_ROTATION_ZERO means the pixels
     * are already turned, so the view is set to 0. Otherwise the view is rotated by rot degrees,
     * for example 90 for a photo with rotation 90.
     */
    fun applyRotation(runtime: BindIntent, view: ImageView, entrySource: RenderMode, rot: Int) {
        if (!runtime.applyViewRotation) {
            return
        }
        val rotation = if (entrySource == RenderMode.BAKED_ROTATION_ZERO) 0f else rot.toFloat()
        view.setRotation(rotation)
    }

    /**
     * Sends one BindResult to onDisplayResolved, but only while isCurrentBind holds for
     * generation, so results of a superseded bind are dropped without notice. cacheKey and url
     * default to the plan key and loadUrl of request. renderOverride, when given, replaces
     * displayMode.
     */
    fun dispatchResult(
        request: ResolvedBind,
        onDisplayResolved: ((BindResult) -> Unit)?,
        runtime: BindIntent,
        displayMode: RenderMode,
        hasAnyRemoteUrl: Boolean,
        view: ImageView,
        generation: Long,
        source: LoadSource,
        drawable: Drawable? = null,
        fromMemory: Boolean = false,
        cacheKey: String? = request.plan?.cacheKey,
        url: String? = request.loadUrl,
        renderOverride: RenderMode? = null,
    ) {
        if (isCurrentBind(view, runtime, generation, request) && onDisplayResolved != null) {
            onDisplayResolved(
                BindResult(
                    cacheKey,
                    runtime.photoId,
                    renderOverride ?: displayMode,
                    url,
                    request.rawSourceUrl,
                    request.openDisplayUrl,
                    hasAnyRemoteUrl,
                    fromMemory,
                    source,
                    drawable,
                    request.detailAsset,
                    request.gridAsset,
                ),
            )
        }
    }

    /**
     * A tag that is absent or not a Disposable is skipped, and the tag is cleared in both cases.
     */
    fun disposeRequest(view: ImageView) {
        (view.getTag(R.id.native_gallery_disposable_tag) as? Disposable)?.dispose()
        view.setTag(R.id.native_gallery_disposable_tag, null)
    }

    /**
     * Depth-first walk that cancels the pending load of every ImageView under root, root included.
     * It adds one to ref.element for each Disposable found, so the caller ends up with a count of
     * cancelled loads. Unlike resetImage, it leaves drawables and the other tags alone.
     */
    fun disposeTree(ref: Ref.IntRef, root: View) {
        if (root is ImageView) {
            val disposable = root.getTag(R.id.native_gallery_disposable_tag) as? Disposable
            if (disposable != null) {
                disposable.dispose()
                root.setTag(R.id.native_gallery_disposable_tag, null)
                ref.element++
            }
        }
        if (root is ViewGroup) {
            repeat(root.childCount) { index ->
                disposeTree(ref, root.getChildAt(index))
            }
        }
    }

    /**
     * Matches keys built by prefetch as prefix, colon, cache key. The colon stops prefix a from
     * also cancelling keys of prefix ab. filter copies the keys before cancelKey removes entries
     * from the map.
     */
    fun cancelByPrefix(prefix: String) {
        pendingRequests.keys.filter { it.startsWith("$prefix:") }.forEach { cancelKey(it) }
    }

    /**
     * cancelKeyCount grows even when key was not pending, because it is incremented regardless of
     * what remove returned.
     */
    fun cancelKey(key: String) {
        val disposable = pendingRequests.remove(key)
        disposable?.dispose()
        cancelKeyCount.incrementAndGet()
        publishStats()
    }

    /**
     * Returns a view to an unbound state by cancelling its load and clearing all three bind tags,
     * the rotation and the drawable. Afterwards no old result passes isCurrentBind, and the next
     * bind cannot take the keep-as-is path.
     */
    @JvmStatic
    fun resetImage(view: ImageView) {
        disposeRequest(view)
        view.setTag(R.id.image_cache_key_tag, null)
        view.setTag(R.id.native_gallery_bind_generation_tag, null)
        view.setTag(R.id.native_gallery_bind_photo_tag, null)
        view.setRotation(0f)
        view.setImageDrawable(null)
    }

    /**
     * Applies resetImage to every ImageView in the tree under root, root included.
     */
    fun resetAll(root: View) {
        if (root is ImageView) {
            resetImage(root)
        }
        if (root is ViewGroup) {
            repeat(root.childCount) { index ->
                resetAll(root.getChildAt(index))
            }
        }
    }

    /**
     * Releases one reference taken in enqueueImageRequest. Returning null from computeIfPresent
     * removes the entry, so a key at 1 disappears. An unknown key changes nothing, but stats are
     * still published.
     */
    @JvmStatic
    fun forgetKey(key: String) {
        refCounts.computeIfPresent(key) { _, refs -> if (refs.decrementAndGet() > 0L) refs else null }
        publishStats()
    }

    /**
     * Copies a loaded bitmap into the native bitmap cache under the plan's cache key. This happens
     * only for thumbnail tiers and only for a non-recycled BitmapDrawable; anything else is
     * ignored.
     */
    @JvmStatic
    fun cacheDrawable(context: Context, request: ImageLoadPlan, drawable: Drawable?) {
        if (NativeGalleryHelpers.isThumbnailType(request.tier)) {
            (drawable as? BitmapDrawable)?.bitmap?.takeIf { !it.isRecycled }?.let {
                NativeGalleryHelpers.cacheBitmap(context, request.cacheKey, it)
            }
        }
    }

    /**
     * Sum of all reference counts, each capped at Int.MAX_VALUE before conversion. An empty map
     * gives 0.
     */
    fun totalCacheSize(): Int {
        var total = 0
        for (counter in refCounts.values) {
            total += counter.get().coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        }
        return total
    }

    /**
     * One-line text of the latest stats snapshot, the memory class raised to at least 64 MB, and
     * the prefetch limit derived from it. Example: a memory class of 200 gives prefetchLimit=20.
     */
    fun describeStats(context: Context): String {
        val limit = memoryClassLimit(context).coerceAtLeast(64)
        val stats = currentStats.value
        return "stats=$stats memoryClassMb=$limit prefetchLimit=${prefetchLimitFor(limit)}"
    }

    fun stripSensitiveParams(uri: String?): String {
        val trimmed = uri?.trim()?.takeIf { it.isNotEmpty() } ?: return ""
        val queryIndex = trimmed.indexOf('?')
        if (queryIndex < 0) return trimmed
        val base = trimmed.substring(0, queryIndex)
        val safeQuery = trimmed.substring(queryIndex + 1)
            .split('&')
            .filterNot { part ->
                val key = part.substringBefore('=').lowercase(Locale.US)
                key in sensitiveParamNames ||
                    key.contains("signature") ||
                    key.contains("token") ||
                    key.contains("credential") ||
                    key.contains("expires")
            }
            .joinToString("&")
        return if (safeQuery.isBlank()) base else "$base?$safeQuery"
    }

    /**
     * Returns a maximum decode size in pixels for assets whose identifier has the prefix checked
     * below, and null for every other asset. The value is computed once from total RAM and then
     * read from BaiduDecodeLimits.cachedMaxPx, where 0 or less counts as unset. Example: 6 GiB of
     * RAM gives 3584, 8 GiB gives 4096, and anything under 6 gives 3072.
     */
    fun baiduMemoryLimit(context: Context, assetIdentifier: String?): Int? {
        if (assetIdentifier == null || !assetIdentifier.startsWith("baidu:")) return null
        val cached = BaiduDecodeLimits.cachedMaxPx.takeIf { it > 0 }
        if (cached != null) return cached
        // Without an ActivityManager, info keeps its default totalMem of 0, which leads to the
        // lowest limit.
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val info = ActivityManager.MemoryInfo()
        manager?.getMemoryInfo(info)
        // Total device RAM in GiB decides the largest decode size.
        val totalGb = info.totalMem / 1.073741824E09
        val limit = when {
            totalGb >= 8.0 -> 4096
            totalGb >= 6.0 -> 3584
            else -> 3072
        }
        BaiduDecodeLimits.cachedMaxPx = limit
        return limit
    }

    /**
     * Submits a BakeTask for each distinct target size when RotatedDisplayImageCache says url
     * needs a rotation bake at this rotation. The application context is passed in, so the task
     * does not keep an Activity alive.
     */
    fun scheduleRotationBakes(
        context: Context,
        photoId: String,
        rotation: Int,
        url: String,
        targets: List<ImageSize>,
        placeholder: Drawable?,
    ) {
        for (target in targets.distinct()) {
            if (RotatedDisplayImageCache.needsRotationBake(rotation, url)) {
                val appContext = context.applicationContext
                val taskKey = RotatedDisplayImageCache.buildCacheKey(photoId, rotation, url, target)
                // add returns false when the key is already present, so a task with the same cache
                // key is not submitted again while its key remains in the set. The Future is
                // stored in memoryCache under that same key.
                if (RotatedDisplayImageCache.inFlightKeys.add(taskKey)) {
                    val future = RotatedDisplayImageCache.bakeExecutor.submit(
                        BakeTask(appContext, photoId, rotation, url, target, placeholder, taskKey),
                    )
                    RotatedDisplayImageCache.memoryCache[taskKey] = future
                }
            }
        }
    }

    fun isLocalUri(uri: String): Boolean {
        val resolved = UrlResolver.resolveUrl(uri) ?: uri
        if (resolved.startsWith("file://", ignoreCase = true)) {
            return runCatching { File(Uri.parse(resolved).path ?: "").isFile }.getOrDefault(false)
        }
        return resolved.startsWith("content://", ignoreCase = true)
    }

    /**
     * Memory class in MB. This is the override if set, else ActivityManager.memoryClass raised to
     * at least 64, else 256 when no ActivityManager is available.
     */
    fun memoryClassLimit(context: Context): Int {
        memoryClassOverride?.let { return it }
        val activityManager = context.applicationContext.getSystemService(ActivityManager::class.java) ?: return 256
        return activityManager.memoryClass.coerceAtLeast(64)
    }

    /**
     * Turns a BindIntent into a ResolvedBind along one of three paths. DETAIL intents with a
     * Photo, and GRID_THUMB or HOME_THUMB intents with a Photo, each have their own path. Every
     * other intent, including HOME_COVER and any intent without a Photo, uses rawData. Each path
     * ends with an ImageLoadPlan or null, plus the URLs, render mode and assets that bind reports
     * through dispatchResult.
     */
    fun resolveRequest(context: Context, runtime: BindIntent): ResolvedBind {
        val photo = runtime.photo
        val seed = runtime.sessionGridDisplayUrl
        val immersive = runtime.cloudThumbUrl
        val gallery = runtime.cloudDetailUrl
        val allowStale = runtime.allowNetworkSources
        val targetHeight = runtime.height
        val targetWidth = runtime.width
        val mode = runtime.tier

        if (photo != null && mode == DetailMode.DETAIL) {
            val remoteHint = runtime.cloudOriginalUrl
            val cloudPass = runtime.detailHighUrl
            val preferRemote = runtime.handoffFirstFrameReady
            val hasAuth = runtime.allowBakedDetail
            // The viewport width falls back to the display width when the intent does not give
            // one.
            val wPx = runtime.viewportWidthPx ?: context.resources.displayMetrics.widthPixels

            // Only a non-blank cloud original counts as a source. With it, or for assets whose
            // identifier does not start with cloud:, resolveImageSource is asked for ORIGINAL
            // instead of DETAIL.
            val sourceUri = if (remoteHint != null && !remoteHint.isBlank()) mapOf(photo.id to remoteHint) else emptyMap()
            val hasValidSource = sourceUri[photo.id] != null || photo.assetIdentifier?.startsWith("cloud:") != true

            // The session grid URL is reused as the original unless it is a rotated display file
            // baked for a rotation other than the photo's.
            val validOriginalUrl = seed?.takeIf { !it.isBlank() }?.let { u ->
                val normalizedU = UrlResolver.resolveUrl(u) ?: u
                if (RotatedDisplayImageCache.isRotatedDisplayPath(normalizedU) && !RotatedDisplayImageCache.matchesRotation(photo.rotation, normalizedU)) null else u
            }

            // TIFF is detected from the MIME type, or from a .tif or .tiff suffix on the file name
            // or URL, ignoring case.
            val isTiff = photo.fingerprintMimeType?.contains("tif", ignoreCase = true) == true ||
                photo.fileName.endsWith(".tif", ignoreCase = true) ||
                photo.fileName.endsWith(".tiff", ignoreCase = true) ||
                photo.url.endsWith(".tif", ignoreCase = true) ||
                photo.url.endsWith(".tiff", ignoreCase = true)
            val proxyUrl = gallery ?: immersive
            // For TIFF with a proxy available, the session URL is withheld, leaving the proxy and
            // remote URLs to resolveImageSource.
            val tiffSafeOriginal = if (isTiff && proxyUrl != null && !proxyUrl.isBlank()) null else validOriginalUrl
            // onlyBaked holds when the session URL is the only source left and no remote
            // preference is set; the proxy is then passed on as null.
            val onlyBaked = validOriginalUrl != null && proxyUrl.isNullOrBlank() && !preferRemote &&
                remoteHint.isNullOrBlank() && cloudPass.isNullOrBlank()
            val currentProxyUrl = if (onlyBaked) null else proxyUrl

            val nativeAuthUrl = PhotoUtils.resolveImageSource(
                photo,
                if (hasValidSource) DisplayMode.ORIGINAL else DisplayMode.DETAIL,
                currentProxyUrl,
                remoteHint ?: cloudPass,
                tiffSafeOriginal,
            )

            val resolvedAuthUrl = nativeAuthUrl?.let { UrlResolver.resolveUrl(it) ?: it }

            // needsRotationBake is true when the rotation is non-zero and the resolved URL already
            // matches it. Either this or an existing baked detail file makes the mode
            // BAKED_ROTATION_ZERO; otherwise the view rotates the raw image.
            val needsRotationBake = photo.rotation != 0 && RotatedDisplayImageCache.matchesRotation(photo.rotation, resolvedAuthUrl)
            // An existing baked file is looked up only when allowBakedDetail is set and there is a
            // rotation and a URL.
            val bakedRotatedFileResult = if (hasAuth && photo.rotation != 0 && resolvedAuthUrl != null) {
                RotatedDisplayImageCache.getExistingCacheFileForDisplay(context, photo.id, photo.rotation, resolvedAuthUrl, ImageSize.DETAIL)
            } else null

            val finalEntrySource = if (!needsRotationBake && bakedRotatedFileResult == null) RenderMode.RAW_WITH_VIEW_ROTATION else RenderMode.BAKED_ROTATION_ZERO

            // A baked file takes precedence over the resolved URL as the load source.
            val loadUrl = if (bakedRotatedFileResult != null) "file://" + bakedRotatedFileResult.absolutePath else nativeAuthUrl
            val resolvedLoadUrl = loadUrl?.let { UrlResolver.resolveUrl(it) ?: it }
            // awaitRotationBake marks a rotated photo that is shown raw with no baked file yet. It
            // is passed into the ResolvedBind next to the render mode.
            val awaitRotationBake = photo.rotation != 0 && finalEntrySource == RenderMode.RAW_WITH_VIEW_ROTATION &&
                bakedRotatedFileResult == null && resolvedAuthUrl != null
            // Raw TIFF means the chosen URL is the proxy itself, compared both as a whole and
            // without its query.
            val isRawTiff = isTiff && proxyUrl != null && nativeAuthUrl != null &&
                (nativeAuthUrl == proxyUrl || nativeAuthUrl.substringBefore("?").trim() == proxyUrl.substringBefore("?").trim())

            // Rotated raw images and raw TIFF get the decode cap from baiduMemoryLimit, or 2048.
            // Other images use the viewport width, but at least 720. Example: a 600 px viewport
            // gives 720 and a 1440 px viewport gives 1440.
            val memoryLimit = if (photo.rotation != 0 && finalEntrySource == RenderMode.RAW_WITH_VIEW_ROTATION || isRawTiff) {
                baiduMemoryLimit(context, photo.assetIdentifier) ?: 2048
            } else {
                wPx.coerceAtLeast(720)
            }
            // secondaryFallback holds the TIFF proxy only when it differs from the chosen URL even
            // after queries are dropped.
            val secondaryFallback = if (isTiff && proxyUrl != null && nativeAuthUrl != null && proxyUrl != nativeAuthUrl &&
                proxyUrl.substringBefore("?").trim() != nativeAuthUrl.substringBefore("?").trim()
            ) proxyUrl else null

            val callback = DetailAsset(
                nativeAuthUrl,
                resolvedAuthUrl,
                loadUrl,
                resolvedLoadUrl,
                validOriginalUrl,
                proxyUrl,
                secondaryFallback,
                onlyBaked,
                bakedRotatedFileResult != null,
                awaitRotationBake,
                isRawTiff,
                memoryLimit,
                finalEntrySource,
            )
            // A non-null limit from baiduMemoryLimit overrides both target sides. Otherwise
            // positive intent sizes are used, and memoryLimit stands in for zero or negative ones.
            // Example: width 0 and height 800 with no limit and memoryLimit 1080 give 1080 by 800.
            // toRequest then clamps both sides to that limit or to the DETAIL tier value.
            val baiduLimit = baiduMemoryLimit(context, photo.assetIdentifier)
            val targetMax = baiduLimit ?: targetWidth.takeIf { it > 0 } ?: memoryLimit
            val boundViewMax = baiduLimit ?: targetHeight.takeIf { it > 0 } ?: memoryLimit
            val displayUrl = resolvedLoadUrl ?: loadUrl

            val immersiveReq = toRequest(context, photo, DetailMode.DETAIL, displayUrl, targetMax, boundViewMax, baiduLimit)
            return ResolvedBind(immersiveReq, nativeAuthUrl, resolvedAuthUrl, displayUrl, finalEntrySource, awaitRotationBake, null, null, callback)
        }

        if (photo != null && (mode == DetailMode.GRID_THUMB || mode == DetailMode.HOME_THUMB)) {
            val isBrokenUrl = runtime.isUrlFailed
            val isGridMode = mode == DetailMode.GRID_THUMB
            val activeTransform = runtime.scale

            // The thumb URL is skipped for cloud assets when ApiErrorParser.isCloudUrlFor accepts
            // it for this photo, and the detail URL takes its place as the seed.
            val slotSeed = immersive?.takeUnless {
                photo.assetIdentifier?.startsWith("cloud:") == true && ApiErrorParser.isCloudUrlFor(photo, it)
            }
            val effectiveSeed = slotSeed ?: gallery
            // detailUrl, slotUrl and bakedSeed drop any URL that the intent's isUrlFailed reports,
            // then resolve through UrlResolver. bakedSeed also drops rotated display files made
            // for another rotation.
            val detailUrl = gallery?.takeUnless { isBrokenUrl(it) }?.let { UrlResolver.resolveUrl(it) ?: it }
            val slotUrl = slotSeed?.takeUnless { isBrokenUrl(it) }?.let { UrlResolver.resolveUrl(it) ?: it }
            val bakedSeed = seed?.takeUnless { isBrokenUrl(it) }?.takeUnless { u ->
                val normalizedU = UrlResolver.resolveUrl(u) ?: u
                RotatedDisplayImageCache.isRotatedDisplayPath(normalizedU) && !RotatedDisplayImageCache.matchesRotation(photo.rotation, normalizedU)
            }

            val standardUrl = PhotoUtils.resolveImageSource(photo, DisplayMode.GRID, effectiveSeed, null, bakedSeed)

            // Grid prefers the photo url over its thumbnail, and home does the reverse. The first
            // one that resolves to a local URI becomes the local fallback.
            val resolvedRemotePriority = if (isGridMode) listOfNotNull(photo.url, photo.thumbnail) else listOfNotNull(photo.thumbnail, photo.url)
            val localFallbackAsset = resolvedRemotePriority.mapNotNull { url ->
                val norm = UrlResolver.resolveUrl(url) ?: url
                norm.takeIf { isLocalUri(it) }
            }.firstOrNull()

            // Only grid mode considers processed cloud URLs, and it tries detail before slot.
            val standardProcessedUrl = when {
                isGridMode && detailUrl != null -> detailUrl
                isGridMode && slotUrl != null -> slotUrl
                else -> null
            }

            // Candidates in priority order are local file, processed cloud URL, resolved source,
            // seed, thumbnail and url. Each is resolved and duplicates are removed. The first one
            // not reported as failed, in raw or resolved form, wins; the result is null if all
            // fail.
            val cloudSourceChain = listOfNotNull(localFallbackAsset, standardProcessedUrl, standardUrl, effectiveSeed, photo.thumbnail, photo.url)
                .map { rawUrl -> UrlResolver.resolveUrl(rawUrl) ?: rawUrl }
                .distinct()
                .firstOrNull { url -> !isBrokenUrl(url) && !isBrokenUrl(UrlResolver.resolveUrl(url) ?: url) }

            // The generation candidate records which candidate won, comparing after
            // stripSensitiveParams. The local file gives LOCAL_HIGH, grid mode gives CLOUD_DETAIL
            // or CLOUD_SLOT, and any other home winner gives REMOTE_DISPLAY. A grid winner that is
            // none of these gives no candidate, so loadHigherQuality does nothing for it.
            val loadedRequest = if (localFallbackAsset != null && stripSensitiveParams(cloudSourceChain) == stripSensitiveParams(localFallbackAsset)) ResolvedSource(localFallbackAsset, SourceKind.LOCAL_HIGH, isGridMode)
                else if (isGridMode && detailUrl != null && stripSensitiveParams(cloudSourceChain) == stripSensitiveParams(detailUrl)) ResolvedSource(detailUrl, SourceKind.CLOUD_DETAIL, true)
                else if (isGridMode && slotUrl != null && stripSensitiveParams(cloudSourceChain) == stripSensitiveParams(slotUrl)) ResolvedSource(slotUrl, SourceKind.CLOUD_SLOT, true)
                else if (!isGridMode && cloudSourceChain != null) ResolvedSource(cloudSourceChain, SourceKind.REMOTE_DISPLAY, false) else null

            // A thumbnail cache key needs both sides positive. FILL scale maps to CENTER_CROP and
            // any other scale to FIT_WITHIN, and rotation is part of the key.
            val thumbKey = if (targetWidth > 0 && targetHeight > 0) {
                CacheKey(targetWidth, targetHeight, if (activeTransform == Scale.FILL) SlotFitMode.CENTER_CROP else SlotFitMode.FIT_WITHIN, photo.rotation)
            } else null

            // Looks for a valid cached thumbnail file in three steps: by source URL, then through
            // the index file for id, key and version, then by scanning the thumbnail directory.
            val localFile: File? = run {
                if (thumbKey == null) return@run null
                if (cloudSourceChain != null) {
                    ThumbnailCache.getCachedThumbnail(context, photo.id, cloudSourceChain, thumbKey, photo.imageVersion)?.let { return@run it }
                }
                val id = photo.id
                val imageVersion = photo.imageVersion
                val indexFile = ThumbnailCache.getRefFile(context, id, thumbKey, imageVersion)
                // The index file stores the name of the last thumbnail written for this key.
                var syncFile = runCatching {
                    indexFile.takeIf { it.isFile }
                        ?.readText()
                        ?.trim()
                        ?.takeUnless { it.isEmpty() || it.contains('/') || it.contains('\\') }
                        ?.let { File(ThumbnailCache.getThumbnailDir(context), it) }
                }.getOrNull()
                // A valid file has its modification time set to now and is used as is.
                if (syncFile != null && ThumbnailCache.isValidThumbnail(syncFile, thumbKey)) {
                    syncFile.setLastModified(System.currentTimeMillis())
                } else {
                    // Otherwise the stale index is deleted and the directory is scanned for valid
                    // .jpg files with the key prefix. Only a single match is accepted and recorded
                    // in a new index; zero or several matches leave no local file.
                    if (indexFile.exists()) {
                        indexFile.delete()
                    }
                    val prefix = ThumbnailCache.buildKeyPrefix(id, thumbKey)
                    val candidates = ThumbnailCache.getThumbnailDir(context).listFiles()
                        ?.filter { it.isFile && it.extension.equals("jpg", ignoreCase = true) && it.name.startsWith(prefix) }
                        ?.filter { ThumbnailCache.isValidThumbnail(it, thumbKey) }
                    syncFile = candidates.orEmpty().singleOrNull()
                    if (syncFile != null) {
                        syncFile.setLastModified(System.currentTimeMillis())
                        ThumbnailCache.writeRefFile(context, id, thumbKey, imageVersion, syncFile)
                    }
                }
                syncFile
            }

            // A local thumbnail file serves as display, data and open URL, with raw view rotation
            // and no generation candidate. loadUrl and rawData keep the winning chain URL.
            val overrideRequest = if (localFile != null) {
                val fileStr = "file://" + localFile.absolutePath
                GridAsset(fileStr, fileStr, cloudSourceChain, fileStr, cloudSourceChain, false, false, false, null, false, false, RenderMode.RAW_WITH_VIEW_ROTATION, null)
            } else {
                // Without a local thumbnail, baked grid and detail files for the winning URL are
                // looked up. The intent's returned asset is also used, but only if its rotation
                // still matches.
                val gridBake = cloudSourceChain?.let { RotatedDisplayImageCache.getExistingCacheFileForDisplay(context, photo.id, photo.rotation, it, ImageSize.GRID) }
                val spaceBake = cloudSourceChain?.let { RotatedDisplayImageCache.getExistingCacheFileForDisplay(context, photo.id, photo.rotation, it, ImageSize.DETAIL) }
                val remembered = runtime.returnAsset?.takeIf { it.rotation == photo.rotation }
                val remoteDiskUrl = remembered?.displayUrl?.takeUnless { it.isBlank() }?.takeUnless { u ->
                    val normalizedU = UrlResolver.resolveUrl(u) ?: u
                    RotatedDisplayImageCache.isRotatedDisplayPath(normalizedU) && !RotatedDisplayImageCache.matchesRotation(photo.rotation, normalizedU)
                }
                val rememberedMode = remembered?.renderMode
                // Rotation counts as ready when the remembered asset was baked or its URL already
                // matches the rotation.
                val rotationReady = rememberedMode == RenderMode.BAKED_ROTATION_ZERO ||
                    RotatedDisplayImageCache.matchesRotation(photo.rotation, remoteDiskUrl)
                // waitingForBakedPair requires all of these: a rotated photo, rotation not ready,
                // a source URL, and at least one of the two baked files missing.
                val needsDirectRenderScalingOnly = photo.rotation != 0 && !rotationReady && cloudSourceChain != null && (gridBake == null || spaceBake == null)
                // Baked mode needs either a ready remembered URL or both baked files; one baked
                // file alone keeps raw mode.
                val scalingRotation = if ((remoteDiskUrl != null && rotationReady) || (gridBake != null && spaceBake != null)) {
                    RenderMode.BAKED_ROTATION_ZERO
                } else RenderMode.RAW_WITH_VIEW_ROTATION

                // data and openDisplayUrl prefer the remembered URL, then the baked grid or detail
                // file when the mode is baked, then the chain URL.
                GridAsset(
                    displayUrl = standardUrl,
                    loadUrl = cloudSourceChain,
                    rawData = cloudSourceChain,
                    data = remoteDiskUrl ?: if (scalingRotation == RenderMode.BAKED_ROTATION_ZERO && gridBake != null) "file://" + gridBake.absolutePath else cloudSourceChain,
                    openDisplayUrl = remoteDiskUrl ?: if (scalingRotation == RenderMode.BAKED_ROTATION_ZERO && spaceBake != null) "file://" + spaceBake.absolutePath else cloudSourceChain,
                    bakedGridFileAvailable = gridBake != null,
                    bakedDetailFileAvailable = spaceBake != null,
                    returnAssetAccepted = remembered != null,
                    returnAssetUrl = remoteDiskUrl,
                    returnAssetUsesBaked = rotationReady,
                    waitingForBakedPair = needsDirectRenderScalingOnly,
                    renderMode = scalingRotation,
                    generationCandidate = loadedRequest,
                )
            }

            val persistentListUrl = overrideRequest.loadUrl
            val gridUrl = overrideRequest.data
            val assetUrl = overrideRequest.openDisplayUrl
            val rawThumbUrl = overrideRequest.rawData
            // The default load URL is the grid data URL, or loadUrl when data is null.
            var settingsUrl: String? = gridUrl ?: persistentListUrl
            if (!allowStale) {
                // Without remote access only local files that are not transient caches may be used.
                settingsUrl = null
                for (candidate in arrayOf(persistentListUrl, gridUrl, overrideRequest.displayUrl, rawThumbUrl, assetUrl)) {
                    val trimmed = candidate?.trim()
                    var picked: String? = null
                    if (trimmed != null && trimmed.isNotEmpty() && isLocalUri(trimmed)) {
                        picked = trimmed
                        val resolvedUri = UrlResolver.resolveUrl(trimmed) ?: trimmed
                        val filePath = when {
                            resolvedUri.startsWith("file://", ignoreCase = true) -> runCatching { File(Uri.parse(resolvedUri).path ?: "") }.getOrNull()
                            resolvedUri.startsWith("/") -> File(resolvedUri.substringBefore('?'))
                            else -> null
                        }
                        if (filePath != null) {
                            val cacheDir = context.cacheDir.absoluteFile
                            val filesDir = context.filesDir.absoluteFile
                            val file = filePath.absoluteFile
                            if (file.path.startsWith(cacheDir.path + File.separator)) {
                                picked = null
                            } else if (file.parentFile == filesDir) {
                                val name = file.name
                                if (name.startsWith("baidu_") || name.startsWith("webdav_") || name.endsWith("_thumb.jpg")) {
                                    picked = null
                                }
                            }
                        }
                    }
                    if (picked != null) {
                        settingsUrl = picked
                        break
                    }
                }
            }

            // toRequest clamps the intent size into the range 1 to the tier value, and a null URL
            // yields a null plan.
            val settings = toRequest(context, photo, runtime.tier, settingsUrl, runtime.width, runtime.height, null)

            // Without network access, all three reported URLs equal the chosen local URL.
            return ResolvedBind(
                settings,
                if (allowStale) persistentListUrl else settingsUrl,
                if (allowStale) rawThumbUrl else settingsUrl,
                if (allowStale) assetUrl else settingsUrl,
                overrideRequest.renderMode,
                overrideRequest.waitingForBakedPair,
                overrideRequest.generationCandidate,
                overrideRequest,
                null,
            )
        }

        // This path serves every intent that matched neither branch above. rawData is trimmed and,
        // without network access, kept only if it is local.
        val sourceUrl = runtime.rawData
        val locationHint = runtime.ossProcess
        val uri = sourceUrl?.trim()?.takeIf { it.isNotEmpty() }?.takeIf { allowStale || isLocalUri(it) }?.let {
            // A non-blank ossProcess is applied through resolveUrlWithProcess. If that returns
            // null, plain resolution is used, and then the raw string.
            if (locationHint != null && !locationHint.isBlank()) {
                UrlResolver.resolveUrlWithProcess(it, locationHint) ?: UrlResolver.resolveUrl(it) ?: it
            } else {
                UrlResolver.resolveUrl(it) ?: it
            }
        }
        val contentId = runtime.photoId
        val rotationAmount = photo?.rotation ?: runtime.rotation
        val imageRevision = photo?.imageVersion ?: runtime.imageVersion

        val slotKey = UrlResolver.resolveUrl(uri) ?: uri

        // Sizes are clamped to the range 1 through the tier value. Example: with a tier value of
        // 512, a width of 0 gives 1 and a width of 800 gives 512.
        val basicDrawRequest = slotKey?.trim()?.takeIf { it.isNotEmpty() }?.let { u ->
            val maxSize = mode.value.coerceAtLeast(1)
            ImageLoadPlan(
                contentId,
                mode,
                u,
                targetWidth.coerceAtLeast(1).coerceAtMost(maxSize),
                targetHeight.coerceAtLeast(1).coerceAtMost(maxSize),
                rotationAmount,
                imageRevision,
            )
        }
        // The generation candidate comes straight from the intent, and the render mode on this
        // path is always raw with view rotation.
        return ResolvedBind(basicDrawRequest, uri, UrlResolver.resolveUrl(uri) ?: uri, uri, RenderMode.RAW_WITH_VIEW_ROTATION, false, runtime.slotGenerationCandidate, null, null)
    }

    /**
     * Builds the plan for a Photo, or returns null when the URL is null or blank after resolution.
     * Width and height are clamped to at least 1 and at most maxSizeOverride, or the tier value
     * when that is null. A cap below 1 becomes 1.
     */
    fun toRequest(
        context: Context,
        photo: Photo,
        detailMode: DetailMode,
        uri: String?,
        width: Int,
        height: Int,
        maxSizeOverride: Int?,
    ): ImageLoadPlan? {
        val finalPick = UrlResolver.resolveUrl(uri) ?: uri ?: return null
        val safeUri = finalPick.trim().takeIf { it.isNotEmpty() } ?: return null

        val maxSize = (maxSizeOverride ?: detailMode.value).coerceAtLeast(1)
        return ImageLoadPlan(
            photo.id,
            detailMode,
            safeUri,
            width.coerceAtLeast(1).coerceAtMost(maxSize),
            height.coerceAtLeast(1).coerceAtMost(maxSize),
            photo.rotation,
            photo.imageVersion,
        )
    }

    /**
     * Warms Coil's cache for the plans of requests under one prefix, and does nothing when no
     * intent resolves to a plan. When keepVisible is false and any key is visible, this prefix's
     * pending work is cancelled instead. Otherwise stale keys of the prefix are cancelled and
     * cached targets are only counted. The rest are enqueued with FILL scale and tracked in
     * pendingRequests.
     */
    fun prefetch(context: Context, prefix: String, requests: List<BindIntent>, keepVisible: Boolean) {
        val jobs = ArrayList<ImageLoadPlan>()
        for (runtime in requests) {
            val imageRequest = resolveRequest(context, runtime).plan ?: continue
            jobs.add(imageRequest)
        }

        if (jobs.isEmpty()) return
        if (!keepVisible && VisibilityState.visibleKeys.value.isNotEmpty()) {
            cancelByPrefix(prefix)
            return
        }

        val loader = Coil.imageLoader(context)
        val limit = prefetchLimitFor(memoryClassLimit(context))
        // Example: a 256 MB memory class gives 20 targets. Duplicate cache keys count once, and
        // intents beyond the limit are dropped in list order.
        val targets = jobs.distinctBy { it.cacheKey }.take(limit)
        val activeKeys = targets.mapTo(LinkedHashSet()) { "$prefix:${it.cacheKey}" }
        // Keys of this prefix that are not in the new target set are cancelled first, which frees
        // room in the shared map.
        pendingRequests.keys.filter { it.startsWith("$prefix:") && it !in activeKeys }.forEach { cancelKey(it) }
        for (imageRequest in targets) {
            val key = "$prefix:${imageRequest.cacheKey}"
            if (pendingRequests.containsKey(key)) continue
            // At the limit, one key is evicted before the new one is added. ConcurrentHashMap
            // keeps no insertion order, so the evicted key is whichever one iteration yields
            // first, and it may belong to another prefix.
            if (pendingRequests.size >= limit) {
                pendingRequests.keys.firstOrNull()?.let { firstKey ->
                    evictionCount.incrementAndGet()
                    cancelKey(firstKey)
                }
            }
            val wasCached = isCached(loader, imageRequest)
            prefetchCount.incrementAndGet()
            // A cached thumbnail-tier key missing from the native bitmap cache is copied there
            // from Coil's memory cache. The key is then skipped without a request.
            if (wasCached) {
                val cacheKey = imageRequest.cacheKey
                if (NativeGalleryHelpers.isThumbnailType(imageRequest.tier) && NativeGalleryHelpers.getCachedBitmap(cacheKey) == null) {
                    loader.memoryCache?.get(MemoryCache.Key(cacheKey))?.bitmap?.takeIf { !it.isRecycled }?.let {
                        NativeGalleryHelpers.cacheBitmap(context, cacheKey, it)
                    }
                }
                memoryRequestCount.incrementAndGet()
                skippedLoadCount.incrementAndGet()
                publishStats()
                continue
            }
            loadCount.incrementAndGet()
            publishStats()
            // The map key is handed to PrefetchListener and PrefetchTarget.
            pendingRequests[key] = loader.enqueue(
                buildRequest(context, imageRequest, Scale.FILL)
                    .listener(PrefetchListener(key))
                    .target(PrefetchTarget(key, imageRequest, context, key))
                    .build(),
            )
            maxQueueSize.setMax(pendingRequests.size.toLong())
            publishStats()
        }
    }

    /**
     * Stepwise cap that grows with the memory class. Example: 300 MB falls in the up-to-384 step
     * and gives 28, and anything above 512 gives 48.
     */
    fun prefetchLimitFor(memoryMb: Int): Int {
        return when {
            memoryMb <= 128 -> 12
            memoryMb <= 192 -> 16
            memoryMb <= 256 -> 20
            memoryMb <= 384 -> 28
            memoryMb <= 512 -> 36
            else -> 48
        }
    }

    /**
     * Reads each counter separately and replaces statsFlow's value. A snapshot taken while other
     * threads update counters can therefore mix old and new values. MutableStateFlow ignores an
     * assignment equal to its current value.
     */
    @JvmStatic
    fun publishStats() {
        val stats = CacheStats(
            requestCount.get(),
            prefetchCount.get(),
            memoryRequestCount.get(),
            skippedLoadCount.get(),
            memoryHitCount.get(),
            diskHitCount.get(),
            networkHitCount.get(),
            loadCount.get(),
            cancelCount.get(),
            forgetCount.get(),
            cancelKeyCount.get(),
            evictionCount.get(),
            pendingRequests.size,
            maxQueueSize.get().toInt(),
            failureCount.get(),
            totalCacheSize(),
            peakQueueSize.get().toInt(),
        )
        statsFlow.value = stats
    }

    /**
     * For home and grid tiers, the native bitmap cache is checked first; a recycled entry there is
     * removed and treated as a miss. Otherwise, or after such a miss, Coil's memory cache decides,
     * using the key that buildRequest sets.
     */
    fun isCached(loader: ImageLoader, imageRequest: ImageLoadPlan): Boolean {
        val mode = imageRequest.tier
        if (mode == DetailMode.HOME_COVER || mode == DetailMode.HOME_THUMB || mode == DetailMode.GRID_THUMB) {
            val key = imageRequest.cacheKey
            var bitmap: Bitmap? = NativeGalleryHelpers.bitmapCache?.get(key)
            if (bitmap != null && bitmap.isRecycled) {
                NativeGalleryHelpers.bitmapCache?.remove(key)
                bitmap = null
            }
            if (bitmap != null) {
                return true
            }
        }
        return loader.memoryCache?.get(MemoryCache.Key(imageRequest.cacheKey)) != null
    }

    /**
     * Builds the Coil request for the plan. Memory and disk cache keys are both the plan's cache
     * key, which lets isCached and the preview lookup in bind find the result by
     * MemoryCache.Key(cacheKey). INEXACT precision lets Coil return an image that does not exactly
     * match the plan's width and height.
     */
    fun buildRequest(context: Context, imageRequest: ImageLoadPlan, scale: Scale): ImageRequest.Builder {
        return ImageRequest.Builder(context)
            .data(imageRequest.source)
            .size(Size(imageRequest.width, imageRequest.height))
            .precision(Precision.INEXACT)
            .scale(scale)
            .diskCachePolicy(CachePolicy.ENABLED)
            .memoryCachePolicy(CachePolicy.ENABLED)
            .memoryCacheKey(imageRequest.cacheKey)
            .diskCacheKey(imageRequest.cacheKey)
            .applySourceHeaders(imageRequest.source)
            .applySourceOptions(imageRequest.source)
    }

    /**
     * Counts where Coil delivered an image from; both memory sources count as memory hits.
     */
    @JvmStatic
    fun recordSource(source: DataSource) {
        val kind = when (source) {
            DataSource.MEMORY_CACHE, DataSource.MEMORY -> "memory"
            DataSource.DISK -> "disk"
            DataSource.NETWORK -> "network"
        }
        when (kind) {
            "memory" -> memoryHitCount.incrementAndGet()
            "disk" -> diskHitCount.incrementAndGet()
            "network" -> networkHitCount.incrementAndGet()
        }
        publishStats()
    }

    // Raises the counter to value unless it already holds a larger one.
    private fun AtomicLong.setMax(value: Long) {
        var current = get()
        // The compare-and-set retries after another thread changes the value. Example: with
        // current 5, value 8 sets 8, while value 3 leaves 5.
        while (value > current && !compareAndSet(current, value)) {
            current = get()
        }
    }
}
