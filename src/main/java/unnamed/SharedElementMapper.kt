/*
 * Chooses the on-screen image view that takes part in a shared-element activity transition and
 * prepares it. When mode is 0, it searches the attached rows of the film roll grid for the view
 * whose tag equals the cached current key. It then reconciles that view's bitmap, display URL and
 * rotation with the photo's rotation before publishing it. Any other mode takes the view from the
 * photo detail pager instead. Either way, the names and the element map are replaced by one entry
 * named after the photo key, and both are left untouched when no view is found.
 */
package unnamed

import android.app.SharedElementCallback
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.activity.ComponentActivity
import androidx.core.view.ViewCompat
import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.NativePhotoDetailActivity

class SharedElementMapper(
    val activity: ComponentActivity,
    val mode: Byte,
) : SharedElementCallback() {

    override fun onMapSharedElements(names: MutableList<String>, sharedElements: MutableMap<String, View>) {
        when (mode.toInt()) {
            0 -> { // film roll detail
                val key = PhotoCache.currentKey
                val assets = PhotoCache.getAssets()
                var sharedView: RotatableImageView2? = null

                if (key != null) {
                    // This is an unchecked cast, so mode 0 needs a NativeFilmRollDetailActivity or
                    // it throws ClassCastException.
                    val filmRollActivity = activity as NativeFilmRollDetailActivity
                    val rv = filmRollActivity.getRecyclerView()
                    if (rv != null) {
                        val photoGridAdapter = filmRollActivity.getPhotoGridAdapter()
                        val currentKey = PhotoCache.currentKey
                        // The asset is looked up with a fresh read of currentKey, and a null key
                        // yields no asset.
                        val cachedAsset = if (currentKey != null) assets[currentKey] else null

                        val childCount = rv.childCount
                        // Only attached children are scanned, so a photo that is scrolled off
                        // screen is never matched and no mapping is made.
                        for (index in 0 until childCount) {
                            val vh = rv.getChildViewHolder(rv.getChildAt(index))
                            if (vh is PhotoViewHolder3) {
                                val placeholder = vh.overlayView
                                val iv = vh.imageView
                                // The tag is matched to the key by equality, and the first match
                                // ends the loop through the break below.
                                if (iv.getTag() == key) {
                                    val photo = photoGridAdapter.photos.firstOrNull { it.id == key }
                                    // A cached asset rendered for another rotation is not reused
                                    val gridAsset = if (cachedAsset != null && photo != null &&
                                        cachedAsset.rotation != photo.rotation) null else cachedAsset
                                    // A blank display URL is treated as absent.
                                    var gridUrl = gridAsset?.displayUrl?.takeIf { it.isNotBlank() }
                                    if (gridUrl != null) {
                                        // If the resolver returns null, the unresolved URL is
                                        // used.
                                        val resolvedGridUrl = UrlResolver.resolveUrlWithProcess(gridUrl, null) ?: gridUrl
                                        // A rotated-display cache path made for another rotation
                                        // is dropped, so the view never gets a URL baked for the
                                        // wrong angle. A missing photo counts as rotation 0.
                                        if (RotatedDisplayImageCache.isRotatedDisplayPath(resolvedGridUrl) &&
                                            !RotatedDisplayImageCache.matchesRotation(photo?.rotation ?: 0, resolvedGridUrl)
                                        ) {
                                            gridUrl = null
                                        }
                                    }

                                    // The pixels count as already rotated if the asset says so or
                                    // the URL matches the photo's rotation. For example, rotation
                                    // 90 with a matching rotated path gives true, so the view
                                    // rotation becomes 0.
                                    val isBakedRotation = gridAsset?.renderMode == RotationMode.BAKED_ROTATION_ZERO ||
                                        RotatedDisplayImageCache.matchesRotation(photo?.rotation ?: 0, gridUrl)
                                    val thumb = vh.rawSourceUrl?.takeIf { it.isNotBlank() }
                                    // The cache counts as usable only when both the GRID and the
                                    // DETAIL cache files exist for this photo, rotation and raw
                                    // source.
                                    val isUsableByCache = photo != null && thumb != null &&
                                        RotatedDisplayImageCache.getExistingCacheFileForDisplay(iv.context, photo.id, photo.rotation, thumb,
                                            ImageSize.GRID) != null && RotatedDisplayImageCache.getExistingCacheFileForDisplay(iv.context, photo.id, photo.rotation, thumb,
                                            ImageSize.DETAIL) != null

                                    // Unrotated, pre-rotated or fully cached photos keep their
                                    // image. Anything else becomes a flat placeholder color with
                                    // its rotation reset.
                                    if (photo?.rotation == 0 || isBakedRotation || isUsableByCache) {
                                        val bitmap = gridAsset?.bitmap
                                        if (bitmap != null) {
                                            placeholder.visibility = View.GONE
                                            iv.setImageBitmap(bitmap)
                                        }

                                        // Without a usable URL, the holder keeps its previous URL,
                                        // mode and rotation.
                                        if (gridUrl != null) {
                                            vh.openDisplayUrl = gridUrl
                                            vh.renderMode = if (isBakedRotation) RotationMode.BAKED_ROTATION_ZERO else RotationMode.RAW_WITH_VIEW_ROTATION
                                            // A baked image sits at 0 degrees, while a raw one is
                                            // turned by the view. If the photo is unknown, the
                                            // current rotation is kept.
                                            iv.rotation = if (isBakedRotation) 0f else (photo?.rotation?.toFloat() ?: iv.rotation)
                                        }
                                    } else {
                                        val color = vh.placeholderColor
                                        iv.setImageDrawable(ColorDrawable(color))
                                        iv.rotation = 0f

                                        placeholder.visibility = View.VISIBLE
                                        // Because the placeholder is marked raw, the second pass
                                        // below sets the view back to the photo's rotation, which
                                        // undoes the 0 just applied.
                                        vh.renderMode = RotationMode.RAW_WITH_VIEW_ROTATION
                                    }
                                    sharedView = iv
                                    break
                                }
                            }
                        }
                    }
                }

                // The second pass finds the same holder again to read the render mode set above.
                // It throws if the recycler view has since become null.
                if (key != null && sharedView != null) {
                    val name = "selrotec_photo_$key"
                    ViewCompat.setTransitionName(sharedView, name)

                    val filmRollActivity2 = activity as NativeFilmRollDetailActivity
                    val rv2 = filmRollActivity2.getRecyclerView()
                        ?: throw UninitializedPropertyAccessException("recyclerView")
                    val childCount2 = rv2.childCount
                    var rotationMode: RotationMode? = null

                    for (index in 0 until childCount2) {
                        val vh = rv2.getChildViewHolder(rv2.getChildAt(index))
                        if (vh is PhotoViewHolder3 && vh.imageView.getTag() == key) {
                            rotationMode = vh.renderMode
                            break
                        }
                    }

                    // Baked mode forces 0. Otherwise the rotation comes from the activity's photo
                    // list, so 270 gives 270f, and the current rotation is kept if the photo is
                    // not found.
                    sharedView.rotation = if (rotationMode == RotationMode.BAKED_ROTATION_ZERO) {
                        0f
                    } else {
                        val photo = filmRollActivity2.getPhotoList().find { it.id == key }
                        photo?.rotation?.toFloat() ?: sharedView.rotation
                    }

                    // Clearing both collections first leaves exactly one mapping, so the
                    // transition covers only this view.
                    names.clear()
                    names.add(name)
                    sharedElements.clear()
                    sharedElements[name] = sharedView
                }
            }
            else -> { // photo detail
                // This is an unchecked cast, so any non-zero mode needs a
                // NativePhotoDetailActivity.
                val detailActivity = activity as NativePhotoDetailActivity
                var iv: View? = null

                // Nothing is remapped until the detail screen reports that it is loaded, and until
                // then the existing names and elements stay as they are.
                if (detailActivity.isLoaded) {
                    val adapter = detailActivity.getAdapter()
                    if (adapter != null) {
                        val key = detailActivity.getPhotoKey()
                        if (key != null) {
                            val rv = adapter.recyclerView
                            if (rv != null) {
                                // When findCenteredHolder returns null for this key, no view is
                                // mapped.
                                val centeredHolder = PhotoGridAdapter2.findCenteredHolder(rv, key)
                                if (centeredHolder != null) {
                                    iv = centeredHolder.imageView
                                }
                            }
                            if (iv != null) {
                                // This uses the same naming scheme as the grid branch, so both
                                // screens share one transition name per photo.
                                val name = "selrotec_photo_$key"
                                ViewCompat.setTransitionName(iv, name)
                                names.clear()
                                names.add(name)
                                sharedElements.clear()
                                sharedElements[name] = iv
                            }
                        }
                    }
                }
            }
        }
    }
}
