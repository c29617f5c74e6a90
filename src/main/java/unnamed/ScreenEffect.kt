/*
 * Runs one of several screen-side actions, chosen by a byte code, against an untyped target that
 * each branch casts to the type it expects. Codes 0, 1, 3 and 5 each make one small update:
 * stamping a boot timestamp, clearing app state, calling a callback, or zeroing a counter. Code 2
 * resets an import state. Code 4 builds the gallery list. It reads the Images table, then runs a
 * broader Files query for extra image rows, removes duplicates by URI, key and alias, and re-sorts
 * the merged list to match the requested order. Any other code starts a WebDAV import of the
 * selected items, and only code 4 returns something other than Unit.
 */
package unnamed

import android.content.ContentUris
import android.os.Build
import android.os.SystemClock
import android.provider.MediaStore
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableLongState
import com.selrotec.NativeSettingsActivity
import com.selrotec.NativeWebDAVBrowserActivity
import com.selrotec.ui.gallery.NativeMediaStoreGalleryActivity
import java.util.Locale

/**
 * Pairs an action code with its target; the target's runtime type must match what that code casts
 * to, or invoke throws a ClassCastException before doing any work.
 */
class ScreenEffect(
    private val kind: Byte,
    private val target: Any,
) : suspend (Any?) -> Any? {
    /**
     * The scope argument is ignored; each branch reads only the target, and every code except 4
     * falls through to the Unit at the end.
     */
    override suspend fun invoke(scope: Any?): Any? {
        when (kind.toInt()) {
            0 -> {
                val data = target as MutableLongState
                // Stores the monotonic time since boot, which counts through sleep and ignores
                // wall-clock changes, giving a reference point for later elapsed-time checks.
                data.longValue = SystemClock.elapsedRealtime()
                Log.i("ContactSheetIndex", "bootScreenEntered")
            }

            1 -> {
                val data = target as AppState
                data.clear()
            }

            2 -> {
                val data = target as FilmRollViewModel
                val loop1 = data.downloadState
                // Retries until the swap succeeds; because the new value does not depend on
                // current, the loop only guards against a concurrent write between the read and
                // the swap. It ends with the state at false, PREPARING, zero counts and an empty
                // string.
                while (true) {
                    val current = loop1.value
                    val next = ImportState(false, ImportPhase.PREPARING, 0, 0, 0, 0, 0, "")
                    if (loop1.compareAndSet(current, next)) break
                }
            }

            3 -> {
                val data = target as Function0<Unit>
                data()
            }

            4 -> {
                val data = target as NativeMediaStoreGalleryActivity
                // The column comes from the sort setting, while the direction follows showVideos:
                // true gives ASC, false gives DESC. For example, column datetaken with showVideos
                // false yields "datetaken DESC", which the merge sort later parses again.
                val label = data.sortOrder.column
                val suffix = if (data.showVideos) "ASC" else "DESC"
                val sortOrder = "$label $suffix"

                // startMs times the whole load and imagePerfStartMs times only the Images query;
                // both read the same clock.
                val startMs = android.os.SystemClock.elapsedRealtime()
                val imagePerfStartMs = android.os.SystemClock.elapsedRealtime()

                val images = mutableListOf<GalleryImage>()
                // Holds the key and alias of every Images row so that Files rows describing the
                // same picture can be dropped later.
                val mediaStoreKeys = mutableSetOf<String>()

                val projection = mutableListOf(
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_ADDED,
                    MediaStore.Images.Media.DATE_TAKEN,
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.MIME_TYPE
                )

                // DATA is requested on every API level; RELATIVE_PATH is added only from API 29,
                // where that column exists.
                if (android.os.Build.VERSION.SDK_INT >= 29) {
                    projection.add(MediaStore.Images.Media.RELATIVE_PATH)
                    projection.add(MediaStore.Images.Media.DATA)
                } else {
                    projection.add(MediaStore.Images.Media.DATA)
                }

                // With no filter, every image row is returned, already ordered by sortOrder.
                val selection = null
                val selectionArgs = null

                data.contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection.toTypedArray(),
                    selection,
                    selectionArgs,
                    sortOrder
                )?.use { cursor ->
                    val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                    // The ID, name, date and bucket columns throw if absent, while SIZE,
                    // MIME_TYPE, RELATIVE_PATH and DATA use getColumnIndex. A -1 index makes the
                    // reads below fall back to 0, null or an empty string.
                    val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
                    val dateAddedColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)
                    val dateTakenColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN)
                    val bucketIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)
                    val bucketNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
                    val sizeTransfer = cursor.getColumnIndex(MediaStore.Images.Media.SIZE)
                    val mimeTypeColumn = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)
                    val pathColumn = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) cursor.getColumnIndex(MediaStore.Images.Media.RELATIVE_PATH) else -1
                    val dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA)

                    while (cursor.moveToNext()) {
                        val id = cursor.getLong(idColumn)
                        // A null name or album becomes placeholder text, so a GalleryImage never
                        // holds null for either.
                        val name = cursor.getString(nameColumn) ?: "unknown"
                        val dateAdded = cursor.getLong(dateAddedColumn)
                        val dateTaken = cursor.getLong(dateTakenColumn)
                        val rawBucketId = cursor.getLong(bucketIdColumn)
                        val bucketName = cursor.getString(bucketNameColumn) ?: "Unknown Album"
                        val size = if (sizeTransfer >= 0) cursor.getLong(sizeTransfer) else 0L
                        val mimeTypeVal = if (mimeTypeColumn >= 0) cursor.getString(mimeTypeColumn) else null
                        // Missing path values become empty strings, which the takeIf calls below
                        // turn back into null before the key is built.
                        val relativePathVal = (if (pathColumn >= 0) cursor.getString(pathColumn) else null) ?: ""
                        val dataVal = (if (dataColumn >= 0) cursor.getString(dataColumn) else null) ?: ""

                        // Both the key and the alias go into mediaStoreKeys. The alias takes no
                        // path arguments, which gives a second way to match when path values
                        // differ between the two tables.
                        val key = MediaUriHelper.buildKey(
                            displayName = name,
                            path = relativePathVal.takeIf { !it.isNullOrBlank() },
                            absolutePath = dataVal.takeIf { !it.isNullOrBlank() },
                            rawBucketId = rawBucketId,
                            size = size
                        )

                        val alias = MediaUriHelper.buildAlias(
                            rawBucketId = rawBucketId,
                            size = size,
                            displayName = name
                        )
                        mediaStoreKeys.add(key)
                        mediaStoreKeys.add(alias)

                        // Each row's URI is the Images collection URI with the row id appended.
                        val contentUri = android.content.ContentUris.withAppendedId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            id
                        )

                        images.add(
                            GalleryImage(
                                id = id,
                                uri = contentUri,
                                dateAdded = dateAdded,
                                dateTaken = dateTaken,
                                displayName = name,
                                bucketId = rawBucketId,
                                bucketName = bucketName
                            )
                        )
                    }
                }

                // The Images count and elapsed time are captured here, before the Files pass
                // starts its own timer.
                val imgs = images
                val mediaStoreImagesCount = imgs.size

                val imageElapsedMs = android.os.SystemClock.elapsedRealtime() - imagePerfStartMs
                val filesPerfStartMs = android.os.SystemClock.elapsedRealtime()

                // The supplemental Files query widens the search to rows whose MIME type or file
                // extension marks them as images.
                val extensions = MediaUriHelper.extensions
                val mimeTypes = MediaUriHelper.mimeTypes
                val filesImages = mutableListOf<SupplementalMediaId>()
                val filesUri = MediaStore.Files.getContentUri("external")
                val hasRelativePath = Build.VERSION.SDK_INT >= 29

                val filesProjection = mutableListOf(
                    "_id",
                    "_display_name",
                    "title",
                    "date_added",
                    "datetaken",
                    "bucket_id",
                    "bucket_display_name",
                    "mime_type"
                )
                if (hasRelativePath) {
                    filesProjection.add("relative_path")
                }
                filesProjection.add("_data")
                filesProjection.add("_size")

                // Each MIME type gets one placeholder, and each extension gets three LIKE clauses
                // covering name, title and path, all joined with OR. With two MIME types and three
                // extensions the selection has 1 + 1 + 9 = 11 OR terms and 12 placeholders.
                val mimePlaceholders = mimeTypes.joinToString(", ") { "?" }
                val extensionClauses = mutableListOf<String>()
                for (extension in extensions) {
                    extensionClauses.addAll(listOf("_display_name LIKE ?", "title LIKE ?", "_data LIKE ?"))
                }
                val selectionParts = mutableListOf("mime_type LIKE ?", "mime_type IN ($mimePlaceholders)")
                selectionParts.addAll(extensionClauses)
                val filesSelection = selectionParts.joinToString(" OR ")

                // Arguments must follow the placeholder order exactly: the image/% prefix, then
                // each MIME type, then the %.ext pattern three times per extension. For example,
                // extension jpg adds %.jpg three times.
                val filesSelectionArgs = mutableListOf("image/%")
                filesSelectionArgs.addAll(mimeTypes)
                for (extension in extensions) {
                    val pattern = "%.$extension"
                    filesSelectionArgs.add(pattern)
                    filesSelectionArgs.add(pattern)
                    filesSelectionArgs.add(pattern)
                }

                // If the Files query throws, the error is logged and the result becomes null, so
                // the ?.use block is skipped and loading continues with Images rows only.
                try {
                    data.contentResolver.query(
                        filesUri,
                        filesProjection.toTypedArray(),
                        filesSelection,
                        filesSelectionArgs.toTypedArray(),
                        "date_added DESC"
                    )
                } catch (e: Throwable) {
                    // if it fails, fall back
                    Log.w("MediaStoreGallery", "Files supplemental image query failed; falling back to Images only", e)
                    null
                }?.use { cursor ->
                    val idColumn = cursor.getColumnIndexOrThrow("_id")
                    val nameColumn = cursor.getColumnIndexOrThrow("_display_name")
                    val titleColumn = cursor.getColumnIndex("title")
                    val dateAddedColumn = cursor.getColumnIndexOrThrow("date_added")
                    val dateTakenColumn = cursor.getColumnIndex("datetaken")
                    val bucketIdColumn = cursor.getColumnIndex("bucket_id")
                    val bucketNameColumn = cursor.getColumnIndex("bucket_display_name")
                    val mimeTypeColumn = cursor.getColumnIndex("mime_type")
                    val pathColumn = if (hasRelativePath) cursor.getColumnIndex("relative_path") else -1
                    val dataColumn = cursor.getColumnIndex("_data")
                    val sizeColumn = cursor.getColumnIndex("_size")

                    while (cursor.moveToNext()) {
                        // For fileId Long.MAX_VALUE, adding 1 would overflow, so that case maps
                        // straight to Long.MIN_VALUE; otherwise 0 becomes -1 and 41 becomes -42.
                        val fileId = cursor.getLong(idColumn)
                        // Negative ids keep Files rows apart from Images rows
                        val imageId = if (fileId == Long.MAX_VALUE) Long.MIN_VALUE else -(fileId + 1L)
                        val name = cursor.getString(nameColumn) ?: "unknown"
                        val title = (if (titleColumn >= 0) cursor.getString(titleColumn) else null) ?: ""
                        val dateAdded = cursor.getLong(dateAddedColumn)
                        val dateTaken = if (dateTakenColumn >= 0) cursor.getLong(dateTakenColumn) else dateAdded
                        val rawBucketId = if (bucketIdColumn >= 0) cursor.getLong(bucketIdColumn) else -1L
                        val bucketName = (if (bucketNameColumn >= 0) cursor.getString(bucketNameColumn) else null) ?: "Unknown Album"
                        val mimeType = (if (mimeTypeColumn >= 0) cursor.getString(mimeTypeColumn) else null) ?: "unknown"
                        val relativePathVal = (if (pathColumn >= 0) cursor.getString(pathColumn) else null) ?: ""
                        val dataVal = (if (dataColumn >= 0) cursor.getString(dataColumn) else null) ?: ""
                        val size = if (sizeColumn >= 0) cursor.getLong(sizeColumn) else 0L

                        // Parameters after a semicolon are dropped and the rest is lowercased and
                        // trimmed, so "IMAGE/JPEG; x=y" becomes "image/jpeg".
                        val normalizedMime = mimeType.substringBefore(";").lowercase(Locale.ROOT).trim()
                        // A row passes if any of the five tests holds, so a row with a generic
                        // MIME type still counts when its name, title or data path has an image
                        // extension.
                        val isImage = normalizedMime.startsWith("image/") ||
                            mimeTypes.contains(normalizedMime) ||
                            MediaUriHelper.hasImageExtension(name) ||
                            MediaUriHelper.hasImageExtension(title) ||
                            MediaUriHelper.hasImageExtension(dataVal)
                        if (!isImage) continue

                        // The URI points into the Files collection rather than Images, so the
                        // merge's URI check only catches repeats among Files rows. Overlap with
                        // Images rows is caught by key and alias.
                        val fileUri = ContentUris.withAppendedId(filesUri, fileId)
                        val key = MediaUriHelper.buildKey(
                            displayName = name,
                            path = relativePathVal.takeIf { !it.isNullOrBlank() },
                            absolutePath = dataVal.takeIf { !it.isNullOrBlank() },
                            rawBucketId = rawBucketId,
                            size = size
                        )
                        val alias = MediaUriHelper.buildAlias(
                            rawBucketId = rawBucketId,
                            size = size,
                            displayName = name
                        )
                        val image = GalleryImage(
                            id = imageId,
                            uri = fileUri,
                            dateAdded = dateAdded,
                            dateTaken = dateTaken,
                            displayName = name,
                            bucketId = rawBucketId,
                            bucketName = bucketName
                        )
                        filesImages.add(SupplementalMediaId(image, key, alias, mimeType))
                        // Only the first ten candidates are logged in detail, which caps log
                        // volume on large libraries.
                        if (filesImages.size <= 10) {
                            Log.d(
                                "MediaStoreGallery",
                                "Files image candidate #${filesImages.size}: mime=$mimeType, name=$name, title=$title, relativePath=$relativePathVal, data=$dataVal, uri=$fileUri"
                            )
                        }
                    }
                }

                // TIFF rows are counted by MIME variant or by a .tif/.tiff name, and the count is
                // used only in the log line below.
                var tiffCount = 0
                for (supFile in filesImages) {
                    val mime = supFile.mimeType.substringBefore(";").lowercase(Locale.ROOT).trim()
                    val lowerName = supFile.image.displayName.lowercase(Locale.ROOT)
                    if (mime == "image/tiff" || mime == "image/tif" || mime == "image/x-tiff" ||
                        mime == "application/tiff" || mime == "application/x-tiff" ||
                        lowerName.endsWith(".tif") || lowerName.endsWith(".tiff")
                    ) {
                        tiffCount++
                    }
                }

                Log.d("MediaStoreGallery", "Files supplemental image query completed, count=${filesImages.size}, tiff=$tiffCount")

                val filesElapsedMs = android.os.SystemClock.elapsedRealtime() - filesPerfStartMs
                Log.d(
                    "MediaStoreGallery",
                    "ImageStore count=${images.size}, Files supplemental image count=${filesImages.size}, sortOrder=$sortOrder"
                )

                val detailedPerfLog = "query images=$mediaStoreImagesCount imageMs=$imageElapsedMs files=${filesImages.size} filesMs=$filesElapsedMs sortOrder=$sortOrder"
                android.util.Log.d("MediaStoreGalleryPerf", detailedPerfLog)
                AppLogger.log(LogLevel.INFO, "MediaStoreGalleryPerf", detailedPerfLog)

                // With no Files rows, the Images list is already in query order, so it is returned
                // without merging or re-sorting.
                if (filesImages.isEmpty()) {
                    val totalTimeMs = android.os.SystemClock.elapsedRealtime() - startMs
                    val totalLog = "loadImages total=${images.size} took=${totalTimeMs}ms"
                    android.util.Log.d("MediaStoreGalleryPerf", totalLog)
                    AppLogger.log(LogLevel.INFO, "MediaStoreGalleryPerf", totalLog)
                    return images
                }

                val mergedImages = mutableListOf<GalleryImage>()
                // Images rows go in first and unconditionally, so they win over any Files row for
                // the same picture.
                val seenUris = HashSet<String>(filesImages.size + images.size)
                val seenKeys = mutableSetOf<String>()
                seenKeys.addAll(mediaStoreKeys)

                for (img in images) {
                    mergedImages.add(img)
                    seenUris.add(img.uri.toString())
                }

                var skippedFilesDupes = 0
                // A Files row is added only if its URI, key and alias are all unseen. Its key and
                // alias are then recorded, so a later Files row for the same picture is also
                // skipped. Rows rejected by URI alone are not counted in skippedFilesDupes.
                for (supFile in filesImages) {
                    val uriStr = supFile.image.uri.toString()
                    if (!seenUris.contains(uriStr)) {
                        if (!seenKeys.contains(supFile.key) && !seenKeys.contains(supFile.alias)) {
                            mergedImages.add(supFile.image)
                            seenUris.add(uriStr)
                            seenKeys.add(supFile.key)
                            seenKeys.add(supFile.alias)
                        } else {
                            skippedFilesDupes++
                        }
                    }
                }

                // Sort
                val isAscending = sortOrder.trim().endsWith("ASC")
                // The merged list is re-sorted by parsing sortOrder: isAscending checks for the
                // ASC suffix, the column name picks the field, and id breaks ties for dates. For
                // example, "date_added DESC" takes the else branch and sorts newest first. Among
                // equal times the lower id comes first, which puts negative-id Files rows ahead.
                val sortedMerged = when {
                    sortOrder.contains(MediaStore.Images.Media.DATE_TAKEN) -> {
                        if (isAscending) mergedImages.sortedWith(compareBy<GalleryImage> { it.dateTaken }.thenBy { it.id })
                        else mergedImages.sortedWith(compareByDescending<GalleryImage> { it.dateTaken }.thenBy { it.id })
                    }
                    sortOrder.contains(MediaStore.Images.Media.DISPLAY_NAME) -> {
                        // The name sort has no tiebreak, but sortedWith is stable, so equal names
                        // keep their merged order with Images rows first.
                        if (isAscending) mergedImages.sortedWith(compareBy { it.displayName })
                        else mergedImages.sortedWith(compareByDescending { it.displayName })
                    }
                    else -> {
                        if (isAscending) mergedImages.sortedWith(compareBy<GalleryImage> { it.dateAdded }.thenBy { it.id })
                        else mergedImages.sortedWith(compareByDescending<GalleryImage> { it.dateAdded }.thenBy { it.id })
                    }
                }

                // The added count is the merged size minus the Images size, because only Files
                // rows are appended after the Images rows.
                Log.d("MediaStoreGallery", "Merged gallery size=${sortedMerged.size} (added Files images=${sortedMerged.size - images.size}, skipped Files dupes=$skippedFilesDupes)")

                val totalTimeMs = android.os.SystemClock.elapsedRealtime() - startMs
                val mergedLog = "loadImages merged=${sortedMerged.size} addedFiles=${sortedMerged.size - images.size} skippedFilesDupes=$skippedFilesDupes took=${totalTimeMs}ms"
                android.util.Log.d("MediaStoreGalleryPerf", mergedLog)
                AppLogger.log(LogLevel.INFO, "MediaStoreGalleryPerf", mergedLog)

                return sortedMerged
            }

            5 -> {
                val data = target as NativeSettingsActivity
                // Resets the pending-copy counter to zero.
                data.pendingCopyCount = 0
            }

            else -> {
                val data = target as NativeWebDAVBrowserActivity
                try {
                    // A missing account id throws through error() and lands in the catch below,
                    // which shows that message in a long toast.
                    val pendingAccountId = data.browseViewModel.config.accountId()
                        ?: error("WebDAV 账号信息缺失，请重新配置")
                    val items = WebDavPaths.buildImportItems(pendingAccountId, data.selectedItems, data.filterOptions)
                    // An empty item list shows a short toast and returns, but the finally block
                    // still runs, clearing opening and refreshing the views.
                    if (items.isEmpty()) {
                        Toast.makeText(data, "没有可导入的照片", Toast.LENGTH_SHORT).show()
                        return Unit
                    }

                    (data.sharedViewModel.value as FilmRollViewModel).startBatchRepair(
                        data.applicationContext,
                        data.lazyHelper.value as String,
                        items,
                    ) { data.refreshViews() }
                    Toast.makeText(data, "开始导入 ${items.size} 张照片…", Toast.LENGTH_SHORT).show()
                    // After finish, isFinishing is true, so on the success path the finally block
                    // skips refreshViews.
                    data.finish()
                } catch (e: Exception) {
                    Toast.makeText(data, e.message ?: "准备导入失败", Toast.LENGTH_LONG).show()
                } finally {
                    // This runs on every outcome once the try is entered, so opening is cleared
                    // whether the import started, returned early or threw.
                    data.opening = false
                    if (!data.isFinishing) data.refreshViews()
                }
            }
        }
        // Every branch except code 4 ends here with Unit.
        return Unit
    }
}
