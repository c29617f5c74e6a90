package unnamed

import com.selrotec.NativePhotoDetailActivity

/**
 * Mode 0 re-applies the rotation of the current photo in its visible holder; any other
 * mode rebinds the holder at the current photo's position in the adapter.
 */
class PhotoDetailTask(
    @JvmField val activity: NativePhotoDetailActivity,
    @JvmField val mode: Byte,
) : Runnable {
    override fun run() {
        when (mode) {
            0.toByte() -> {
                val adapter = activity.adapter
                val photoId = activity.photoId ?: return
                val callback = PhotoDetailAction(activity, 5)
                // Each early return silently skips the refresh: no attached recycler view, photo
                // no longer listed, or no centred holder for it.
                val recyclerView = adapter.recyclerView ?: return
                val photo = adapter.photos.firstOrNull { it.id == photoId } ?: return
                val holder = PhotoGridAdapter2.findCenteredHolder(recyclerView, photoId) ?: return
                val bindingForCache = holder.imageView
                // Photos with no stored rotation mode fall back to RAW_WITH_VIEW_ROTATION.
                val modeForCache = adapter.rotationModes[photoId] ?: RotationMode.RAW_WITH_VIEW_ROTATION
                adapter.bindRotation(holder, photo, modeForCache)
                // The drawable is read after bindRotation, so it is whatever the bind left in the
                // image view.
                val cachedDrawable = bindingForCache.drawable
                val cachedDegrees = adapter.computeRotation(photo, modeForCache)
                // With no drawable, the placeholder is shown; with a zero angle the bound image is
                // kept as it is.
                if (cachedDrawable != null && cachedDegrees != 0f) {
                    holder.showRotated(cachedDrawable, cachedDegrees)
                } else if (cachedDrawable == null) {
                    holder.showPlaceholder(true)
                }
                androidx.core.view.OneShotPreDrawListener.add(bindingForCache) { callback() }
            }
            else -> {
                val adapter = activity.adapter
                val photoId = activity.photoId ?: return
                // This is -1 when the photo is gone, and then nothing is rebound.
                val index = adapter.photos.indexOfFirst { it.id == photoId }
                if (index >= 0) {
                    val recyclerView = adapter.recyclerView
                    if (recyclerView != null) {
                        val holder = PhotoGridAdapter2.findCenteredHolder(recyclerView, photoId)
                        if (holder != null) {
                            adapter.bindItem(holder, index)
                        }
                    }
                }
            }
        }
    }
}
