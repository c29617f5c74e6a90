package unnamed

import android.content.ContentUris
import android.content.Context
import android.provider.MediaStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reads the device's images (and videos on request) from MediaStore, newest first in [SortOrder]. */
object MediaStoreGalleryRepository {

    suspend fun loadImages(context: Context, sortOrder: SortOrder, includeVideos: Boolean): List<GalleryImage> =
        withContext(Dispatchers.IO) {
            val images = query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, sortOrder)
            if (!includeVideos) return@withContext images
            (images + query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, sortOrder)).sortedWith(comparatorFor(sortOrder))
        }

    private fun comparatorFor(sortOrder: SortOrder): Comparator<GalleryImage> = when (sortOrder) {
        SortOrder.DATE_TAKEN -> compareByDescending { it.dateTaken }
        SortOrder.DATE_ADDED -> compareByDescending { it.dateAdded }
        SortOrder.NAME -> compareBy { it.displayName.lowercase() }
    }

    private fun query(context: Context, collection: android.net.Uri, sortOrder: SortOrder): List<GalleryImage> {
        val projection = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DATE_ADDED,
            "datetaken",
            MediaStore.MediaColumns.DISPLAY_NAME,
            "bucket_id",
            "bucket_display_name",
        )
        val direction = if (sortOrder == SortOrder.NAME) "ASC" else "DESC"
        val result = ArrayList<GalleryImage>()
        context.contentResolver.query(collection, projection, null, null, "${sortOrder.column} $direction")?.use { cursor ->
            val idColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
            val addedColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED)
            val takenColumn = cursor.getColumnIndexOrThrow("datetaken")
            val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)
            val bucketIdColumn = cursor.getColumnIndexOrThrow("bucket_id")
            val bucketNameColumn = cursor.getColumnIndexOrThrow("bucket_display_name")
            while (cursor.moveToNext()) {
                val id = cursor.getLong(idColumn)
                // date_added is in seconds; datetaken in milliseconds and may be missing.
                val added = cursor.getLong(addedColumn) * 1000L
                val taken = if (cursor.isNull(takenColumn)) added else cursor.getLong(takenColumn)
                result += GalleryImage(
                    id = id,
                    uri = ContentUris.withAppendedId(collection, id),
                    dateAdded = added,
                    dateTaken = taken,
                    displayName = cursor.getString(nameColumn).orEmpty(),
                    bucketId = cursor.getLong(bucketIdColumn),
                    bucketName = cursor.getString(bucketNameColumn).orEmpty(),
                )
            }
        }
        return result
    }
}
