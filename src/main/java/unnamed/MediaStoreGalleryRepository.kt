package unnamed

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the device's images for the gallery screen: the MediaStore Images rows plus image files
 * only the Files table lists, such as TIFF and DNG ([ScreenEffect] kind 4, which reads the order
 * from the gallery screen itself).
 */
object MediaStoreGalleryRepository {

    @Suppress("UNCHECKED_CAST")
    suspend fun loadImages(context: Context, sortOrder: SortOrder, includeVideos: Boolean): List<GalleryImage> =
        withContext(Dispatchers.IO) { ScreenEffect(4, context).invoke(this) as List<GalleryImage> }
}
