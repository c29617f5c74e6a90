/*
 * Imports a batch of content URIs into one film roll whose photos are kept as a JSON list on the
 * roll record. invoke loads the roll, swaps any URI containing "picker" for the result of
 * MspHelper.resolveUri, parses the existing photos and builds a duplicate-key set from them. Each
 * URI is then checked against that set, filtered by importType, and either copied into app storage
 * (COPY import mode) or referenced in place, yielding a Photo with a thumbnail and size
 * fingerprint. After every added photo, persistIncrementally rewrites the whole merged list, so
 * newPhotos and currentRoll must change together. Each normal return calls onComplete once with
 * the added, duplicate and incompatible counts.
 */
package unnamed

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import androidx.exifinterface.media.ExifInterface
import com.selrotec.data.model.Photo
import com.selrotec.data.model.isPhotoTombstone
import com.google.gson.Gson
import java.io.File
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 将一批 URI 导入胶卷：去重、按导入类型过滤，每加入一张照片后增量写入
internal class AddUrisToRollLambda(
    private val viewModel: FilmRollViewModel,
    private val rollId: String,
    private val uris: List<Uri>,
    private val appContext: Context,
    private val importType: MediaCategory,
    private val onComplete: (addedCount: Int, skippedCount: Int, skippedIncompatible: Int) -> Unit,
) {
    /**
     * Runs on the caller's dispatcher; only the copy and the thumbnail and copied-file steps
     * wrapped in withContext move to Dispatchers.IO.
     */
    suspend operator fun invoke() {
        val repository = viewModel.filmRepository
        // A missing roll reports (0, 0, 0) and returns before any URI is touched or anything is
        // written.
        val roll = repository.getFilmRollByIdSuspend(rollId) ?: run {
            Log.w(
                "ViewModel",
                "⚠️ Roll not found: $rollId"
            )
            onComplete(0, 0, 0)
            return
        }

        Log.d(
            "ViewModel",
            "📸 Adding ${uris.size} photos to roll $rollId (current photo count: ${roll.photoCount})"
        )

        // 先转换 Picker URI
        val resolvedUris = uris.map { uri ->
            val uriString = uri.toString()
            // The match is a plain substring test anywhere in the URI string; from here on the
            // resolved URI, not the original, feeds the duplicate keys and the stored
            // assetIdentifier.
            if (uriString.contains("picker")) {
                val resolved = MspHelper.resolveUri(appContext, uri)
                Log.d("ViewModel", "🔄 Converted Picker URI: $uri -> $resolved")
                resolved
            } else {
                // 保持原 URI
                Log.d("ViewModel", "✅ Keeping original URI: $uri")
                uri
            }
        }

        // 解析现有照片
        val existingPhotos: List<Photo> = try {
            // Gson yields null for null or "null" JSON, hence the empty fallback; a parse failure
            // also gives an empty list, and in that case the first incremental write stores only
            // this batch's photos.
            Gson().fromJson(
                roll.photosJson,
                object : com.google.gson.reflect.TypeToken<List<Photo>>() {}.type
            ) ?: emptyList()
        } catch (e: Exception) {
            Log.e(
                "ViewModel",
                "❌ Failed to parse existing photos",
                e
            )
            emptyList()
        }

        // 检查是否有重复（通过 assetIdentifier）
        val existingCount = existingPhotos.size
        // Used only for the count in the log below; duplicate checks use existingUniqueKeys.
        val existingAssetIds = existingPhotos.mapNotNull { it.assetIdentifier }
        Log.d(
            "ViewModel",
            "📊 Current existing photos: $existingCount, assetIds: ${existingAssetIds.size}"
        )

        // Read once for the whole batch: ImportMode.COPY selects the copy branch, any other mode
        // references the URI.
        val importMode = AppStores.readImportMode(appContext)
        Log.d(
            "ViewModel",
            "📸 Import mode: ${importMode.prefValue}"
        )

        // 将现有记录的 assetIdentifier 归一化为唯一 key（去掉 `copy:` 前缀）
        val existingNonTombstones = existingPhotos.filter { !it.isPhotoTombstone() }
        val existingUniqueKeys = existingNonTombstones
            .mapNotNull { it.assetIdentifier }
            .filter { it.isNotEmpty() }
            .map { identifier ->
                when {
                    identifier.startsWith("copy:") -> identifier.removePrefix("copy:")
                    else -> identifier
                }
            }
            .toMutableSet()
        Log.d(
            "ViewModel",
            "📊 Existing asset identifiers: ${existingUniqueKeys.size} unique IDs"
        )

        // Counts duplicates only; files rejected by importType go to skippedIncompatible instead.
        var skippedCount = 0
        // Catches the same URI appearing twice in uris; the key is also added to
        // existingUniqueKeys, so either check would reject the repeat.
        val addedThisBatch = mutableSetOf<String>()

        // 本批次新增的照片
        val newPhotos = mutableListOf<Photo>()
        // Each incremental write copies from the roll written last, so fields set by earlier
        // writes carry forward.
        var currentRoll = roll
        // Serializes for persistIncrementally, which writes existingPhotos + newPhotos each time:
        // with 10 existing photos and 3 added, there are 3 writes and the last holds 13 entries,
        // with photoCount counting only non-tombstones.
        val gson = Gson()
        // 把已有照片与本批次新照片合并后写入 DB，并更新当前胶卷
        val persistIncrementally: suspend () -> Unit = {
            val merged = existingPhotos + newPhotos
            val updatedRoll = currentRoll.copy(
                photosJson = gson.toJson(merged),
                photoCount = merged.count { !it.isPhotoTombstone() }
            )
            viewModel.filmRepository.updateFilmRoll(updatedRoll)
            currentRoll = updatedRoll
        }
        // Counts files rejected by the importType checks.
        var skippedIncompatible = 0

        // return@forEach inside this loop acts as continue for the current URI.
        resolvedUris.forEach { uri ->
            // 去掉 `copy:` 前缀得到去重键
            val uriString = uri.toString()
            // Stripped the same way as the stored identifiers so both sides of the duplicate check
            // compare equal forms.
            val uriKey = if (uriString.startsWith("copy:")) {
                uriString.removePrefix("copy:")
            } else {
                uriString
            }
            // An empty key bypasses the duplicate check entirely.
            if (uriKey.isNotEmpty()) {
                if (existingUniqueKeys.contains(uriKey) || addedThisBatch.contains(uriKey)) {
                    skippedCount++
                    Log.d("ViewModel", "⏭️ Skipping duplicate: $uriKey")
                    return@forEach
                }
            }

            // 本批次去重，避免相同 URI 在同一次添加批次中重复写入
            addedThisBatch.add(uriKey)
            // The key is reserved before the type checks, so each rejection below has to release
            // it again, letting a later copy of the same URI in the batch be judged afresh.
            existingUniqueKeys.add(uriKey)

        // 1. 获取文件名
        val fileName = try {
            // Display name from the provider; null when the query throws, returns no cursor or has
            // no rows.
            appContext.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { cursor ->
                    if (cursor.moveToFirst()) cursor.getString(0) else null
                }
        } catch (e: Exception) {
            null
        }

        // 2. 获取 MIME 类型
        val mimeType = appContext.contentResolver.getType(uri)?.trim().orEmpty()

        // 3. 嗅探图片格式
        val detectedImageType = try {
            // Sniffing uses the stream with the MIME and a name as hints; any failure leaves
            // detectedImageType null, so the decisions below rest on MIME and file name alone.
            appContext.contentResolver.openInputStream(uri)?.use { stream ->
                SharedUtils.detectType(stream, mimeType, fileName ?: uri.lastPathSegment)
            }
        } catch (e: Exception) {
            null
        }

        val detectedMime = detectedImageType?.mimeType ?: ""
        val isTiff = detectedImageType?.kind == ImageFormat.TIFF ||
                detectedImageType?.kind == ImageFormat.BIG_TIFF
        // The MIME is cut at ";" and lowercased before the lookup, so "image/TIFF; x=1" is tested
        // as "image/tiff".
        val isTiffLike = isTiff || mimeType.substringBefore(";").lowercase(Locale.ROOT) in MimeTypes.imageTypes
        // Checks both the provider's display name and the URI's last path segment, since either
        // may be null.
        val hasTiffName = isTiffFileName(fileName) || isTiffFileName(uri.lastPathSegment)

        // 4. 根据导入类型进行校验
        when (importType) {
            // Picker and gallery imports accept every file; TIFF handling is decided later by
            // treatAsTiff.
            MediaCategory.PHOTO_PICKER, MediaCategory.GALLERY_OR_DEFAULT -> {
                // 接受所有文件
            }
            // Any TIFF sign (sniffed kind, MIME or name) rejects the file for these categories.
            MediaCategory.SAF_JPEG, MediaCategory.SAF_IMAGE -> {
                // 拒绝 TIFF 文件
                if (isTiffLike || hasTiffName) {
                    skippedIncompatible++
                    // 同时移除已加入的标记
                    addedThisBatch.remove(uriKey)
                    existingUniqueKeys.remove(uriKey)
                    Log.w(
                        "ViewModel",
                        "$importType skip TIFF-like: mime=$detectedMime name=$fileName"
                    )
                    return@forEach
                }
            }
            // A file is rejected only when content, MIME and name all fail to indicate TIFF.
            MediaCategory.SAF_TIFF -> {
                // 只接受 TIFF 文件
                if (!isTiffLike && !hasTiffName) {
                    skippedIncompatible++
                    addedThisBatch.remove(uriKey)
                    existingUniqueKeys.remove(uriKey)
                    Log.w("ViewModel", "SAF_TIFF skip non-TIFF: mime=$detectedMime name=$fileName")
                    return@forEach
                }
            }
        }

            // 是否按 TIFF 处理（生成缩略图的方式与尺寸来源）
            val treatAsTiff = when (importType) {
                // SAF_TIFF can be true unconditionally and the SAF JPEG/image case false, because
                // the checks above have already rejected the opposite files.
                MediaCategory.PHOTO_PICKER, MediaCategory.GALLERY_OR_DEFAULT -> isTiffLike || hasTiffName
                MediaCategory.SAF_JPEG, MediaCategory.SAF_IMAGE -> false
                MediaCategory.SAF_TIFF -> true
            }

            if (importMode == ImportMode.COPY) {
                // The UUID names the photo record, the copied file and its thumbnail.
                val photoId = UUID.randomUUID().toString()
                val copiedPath = withContext(Dispatchers.IO) {
                    PhotoImportCoroutine.copyImage(appContext, uri, photoId, fileName ?: uri.lastPathSegment)
                }
                // A null path means the copy failed; the URI is then dropped without changing any
                // counter or writing the roll.
                if (copiedPath != null) {
                    val copiedFile = File(copiedPath)
                    // Prefers the trimmed provider name; a blank or missing one falls back to the
                    // copied file's own name.
                    val storedFileName = fileName?.trim()?.takeIf { it.isNotEmpty() } ?: copiedFile.name
                    // Type is re-detected on the copied file with the earlier MIME as a hint; this
                    // result, not the earlier sniff, decides thumbnail and dimensions.
                    val copiedType = SharedUtils.detectFromFile(detectedMime, storedFileName, copiedFile)
                    val copiedMime = copiedType.mimeType ?: ""
                    val isCopiedTiff = copiedType.kind == ImageFormat.TIFF ||
                            copiedType.kind == ImageFormat.BIG_TIFF
                    Log.d(
                        "FileNameTrace",
                        "import COPY photoId=${photoId.take(8)} fileName=$storedFileName uriDisplayName=$fileName (saved as photoId.ext)"
                    )
                    // File.length() is 0 for a missing file, never negative, so this is in
                    // practice non-null; it is only logged.
                    val fileSize = copiedFile.length().takeIf { it >= 0L }
                    // In COPY mode only TIFF copies get a thumbnail here; other copies store a
                    // null thumbnail.
                    val thumbnail = if (isCopiedTiff) {
                        withContext(Dispatchers.IO) {
                            decodeTiffThumbnail(copiedPath, appContext, photoId)
                        }
                    } else {
                        null
                    }

                    // JPEG 读取尺寸与旋转角度
                    val dimensions = if (!isCopiedTiff) {
                        val normalizedMime = copiedMime.substringBefore(";").lowercase(Locale.ROOT)
                        // SAF JPEG/image imports read bounds whatever the MIME; other imports only
                        // for the JPEG MIME variants listed.
                        if (importType == MediaCategory.SAF_JPEG || importType == MediaCategory.SAF_IMAGE ||
                            normalizedMime == "image/jpeg" || normalizedMime == "image/jpg" ||
                            normalizedMime == "image/pjpeg"
                        ) {
                            try {
                                val options = BitmapFactory.Options()
                                // Bounds-only decoding fills outWidth and outHeight without
                                // allocating pixels; both stay non-positive if the file cannot be
                                // decoded.
                                options.inJustDecodeBounds = true
                                BitmapFactory.decodeFile(copiedPath, options)
                                if (options.outWidth > 0 && options.outHeight > 0) {
                                    val rotation = try {
                                        // An unreadable EXIF block counts as no rotation.
                                        ExifInterface(copiedPath).rotationDegrees
                                    } catch (e: Exception) {
                                        0
                                    }
                                    // Keeps the unrotated size plus the angle, so a 4000x3000
                                    // image tagged 90 stores fingerprint 4000x3000 and rotation
                                    // 90.
                                    RasterImportBounds(options.outWidth, options.outHeight, rotation)
                                } else {
                                    null
                                }
                            } catch (e: Exception) {
                                null
                            }
                        } else {
                            null
                        }
                    } else {
                        null
                    }

                    // 拷贝记录的 assetIdentifier 为 `copy:` + 原始 URI
                    val p = Photo(
                        id = photoId,
                        url = copiedPath,
                        fileName = storedFileName,
                        addedAt = Date(),
                        thumbnail = thumbnail?.thumbnailPath,
                        assetIdentifier = "copy:$uriString",
                        importSource = "local",
                        rotation = dimensions?.exifRotationDegrees ?: 0,
                        fingerprintWidth = thumbnail?.sourceWidth ?: dimensions?.rawWidth,
                        fingerprintHeight = thumbnail?.sourceHeight ?: dimensions?.rawHeight,
                        fingerprintMimeType = copiedMime.ifBlank { null }
                    )
                    // The photo's fingerprint size prefers the TIFF thumbnail's source size, else
                    // the raw JPEG bounds; its assetIdentifier "copy:" plus the URI is stripped
                    // back to uriKey on later imports.
                    newPhotos.add(p)

                    val thumbnailNote = if (thumbnail != null) " [thumbnail generated]" else ""
                    Log.d(
                        "ViewModel",
                        "✅ Copied photo: $uriString -> $copiedPath ($detectedMime)$thumbnailNote"
                    )
                    Log.d(
                        "PhotoInfo",
                        "import mode=COPY photoId=${photoId.take(8)} fileName=$storedFileName mimeType=$detectedMime fileSize=$fileSize thumbPath=${thumbnail?.thumbnailPath} srcDim=${thumbnail?.sourceWidth}x${thumbnail?.sourceHeight}"
                    )
                    // Each added photo is written at once, so the stored roll grows by one photo
                    // per write during the loop.
                    persistIncrementally()
                } else {
                    Log.w("ViewModel", "⚠️ Failed to copy photo: $uriString")
                }
            } else {
                // 引用模式
                val photoId = UUID.randomUUID().toString()
                // Falls back from the provider name to the last path segment, then to "photo".
                val displayName = fileName?.takeIf { it.isNotBlank() } ?: uri.lastPathSegment ?: "photo"
                val fileSize = try {
                    // statSize is negative when the size is unknown, which becomes null; the size
                    // is only logged.
                    appContext.contentResolver.openFileDescriptor(uri, "r")?.use { descriptor ->
                        descriptor.statSize.takeIf { it >= 0L }
                    }
                } catch (e: Exception) {
                    null
                }
                val thumbnail = if (treatAsTiff) {
                    // The TIFF is decoded from a temp copy (tiffThumbnailImport), removed once done.
                    val tmpFile = Ref.ObjectRef<File?>()
                    try {
                        runCatching { tiffThumbnailImport(tmpFile, appContext, uri, photoId) }
                            .onFailure { Log.e("PhotoImportService", "Failed to generate TIFF thumbnail from URI $uri", it) }.getOrNull()
                    } finally {
                        tmpFile.element?.delete()
                    }
                } else {
                    // Non-TIFF references get a JPEG thumbnail decoded off the main thread.
                    withContext(Dispatchers.IO) {
                        generateReferenceThumbnail(appContext, uri, photoId)
                    }
                }
                // 提取图片尺寸
                val needsDimensions = !treatAsTiff && (
                        importType == MediaCategory.SAF_JPEG || importType == MediaCategory.SAF_IMAGE ||
                                PhotoImportUtils.isJpegMimeType(detectedMime) ||
                                PhotoImportUtils.isJpegFileName(fileName) ||
                                PhotoImportUtils.isJpegFileName(uri.lastPathSegment)
                        )
                // Image info is read only for non-TIFF files that are SAF JPEG/image imports or
                // look like JPEG by MIME or by either name.
                val info = if (needsDimensions) PhotoImportUtils.readImageInfo(appContext, uri) else null
                // Fingerprint precedence: a TIFF uses the thumbnail's source size; otherwise the
                // rotated display size from info, then the thumbnail's source size.
                val p = Photo(
                    id = photoId,
                    url = uri.toString(),  // 引用模式时使用 URI
                    fileName = displayName,
                    addedAt = Date(),
                    thumbnail = thumbnail?.thumbnailPath,
                    assetIdentifier = uriString,
                    importSource = "local",
                    fingerprintWidth = (if (treatAsTiff) thumbnail?.sourceWidth else null)
                        ?: info?.displayWidth ?: thumbnail?.sourceWidth,
                    fingerprintHeight = (if (treatAsTiff) thumbnail?.sourceHeight else null)
                        ?: info?.displayHeight ?: thumbnail?.sourceHeight,
                    fingerprintMimeType = detectedMime.ifBlank { null }
                )
                Log.d(
                    "FileNameTrace",
                    "import REFERENCE photoId=${p.id.take(8)} fileName=$displayName (uriDisplayName=$fileName lastPathSegment=${uri.lastPathSegment})"
                )
                newPhotos.add(p)
                val thumbnailNote = if (thumbnail != null) " [thumbnail]" else ""
                Log.d(
                    "ViewModel",
                    "✅ Referenced photo: $uriString ($detectedMime)$thumbnailNote"
                )
                Log.d(
                    "PhotoInfo",
                    "import mode=REFERENCE photoId=${p.id.take(8)} fileName=$displayName mimeType=$detectedMime fileSize=$fileSize thumb=${thumbnail?.thumbnailPath} srcDim=${thumbnail?.sourceWidth}x${thumbnail?.sourceHeight}"
                )
                // Same per-photo write as in the copy branch.
                persistIncrementally()
            }
        }

        // 如果没有新照片，直接返回
        if (newPhotos.isEmpty()) {
            Log.d(
                "ViewModel",
                "⚠️ All ${uris.size} photos are duplicates or failed, nothing added (skippedIncompatible=$skippedIncompatible)"
            )
            // Nothing was added, so no write has happened and the sync coordinator is not
            // notified.
            onComplete(0, skippedCount, skippedIncompatible)
            return
        }

        // Notified once per batch, after all incremental writes.
        viewModel.photoSyncCoordinator.onRollPhotosChanged(rollId)

        // Both values are only logged: totalCount excludes tombstones, while beforeCount counts
        // every parsed entry.
        val totalCount = currentRoll.photoCount
        val beforeCount = existingPhotos.size  // 更新前的照片数量
        Log.d(
            "ViewModel",
            "✅ [ADD_URIS] 添加完成: ${newPhotos.size} 张新照片 ($skippedCount 张重复跳过), 总数: $totalCount (之前: $beforeCount), 已增量写入 DB"
        )

        // 详细记录新照片信息
        val newPhotoIds = newPhotos.map { it.id }
        // Only the first five IDs are logged, to keep the line short for large batches.
        Log.d(
            "ViewModel",
            "📊 [ADD_URIS] 新照片 IDs: ${newPhotoIds.take(5).joinToString(", ")}"
        )
        val newAssetIds = newPhotos.mapNotNull { it.assetIdentifier }
        Log.d(
            "ViewModel",
            "📊 [ADD_URIS] 新照片 assetIds: ${newAssetIds.take(5).joinToString(", ")}"
        )

        // The added count is newPhotos.size, so failed copies appear in none of the three counts.
        onComplete(newPhotos.size, skippedCount, skippedIncompatible)
    }
}

/** A file name ending in .tif or .tiff (any case). */
private fun isTiffFileName(name: String?): Boolean {
    // The name is trimmed first, so " SCAN.TIF " matches; a null name is never TIFF.
    val lower = name?.trim()?.lowercase(Locale.ROOT) ?: return false
    return lower.endsWith(".tif") || lower.endsWith(".tiff")
}

/** The width as shown, after the EXIF rotation (90° or 270° swaps the sides). */
private val RasterImportBounds.displayWidth: Int
    get() = if (exifRotationDegrees % 180 != 0) rawHeight else rawWidth

/** The height as shown, after the EXIF rotation. */
private val RasterImportBounds.displayHeight: Int
    get() = if (exifRotationDegrees % 180 != 0) rawWidth else rawHeight

/**
 * A JPEG thumbnail of a referenced (not copied) image in the thumbnail directory, decoded at
 * most 2048 px on its long side; null when the image cannot be read or written.
 */
private fun generateReferenceThumbnail(context: Context, uri: Uri, photoId: String): TiffThumbnailResult? {
    return try {
        // First pass reads only the bounds; the stream is reopened below because this decode
        // consumes it.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        // A stream that opens but does not decode as an image yields no thumbnail.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        // Doubles the sample while halving still leaves the long side at 2048 or more: for 6000
        // px, 6000/2 = 3000 gives sample 2, then 6000/4 = 1500 stops, decoding about 3000 px.
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= 2048) sample *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        val decoded = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
            ?: return null
        val bitmap = PhotoImportUtils.scaleBitmapDown(decoded)
        val file = File(PhotoImportUtils.getThumbnailDir(context), "$photoId.jpg")
        // Written as photoId.jpg at quality 85; an existing file of that name is overwritten.
        file.outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 85, it) }
        bitmap.recycle()
        // Records the original image bounds, not the thumbnail's size; the reference branch uses
        // them as a fingerprint fallback.
        TiffThumbnailResult(file.absolutePath, bounds.outWidth, bounds.outHeight)
    } catch (e: Exception) {
        // Any failure, including an unwritable thumbnail directory, is logged and gives null, so
        // the photo is still added without a thumbnail.
        Log.w("ViewModel", "Reference thumbnail failed: $uri", e)
        null
    }
}
