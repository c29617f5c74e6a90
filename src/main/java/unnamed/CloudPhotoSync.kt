/*
 * Reconciles a local photo list with cloud records and decides, photo by photo, whether each one
 * is netdisk-backed, local, uploaded or still needs uploading. The main path is mergeCloudPhotos.
 * It drops tombstoned ids and merges each matching local/cloud pair through mergeCloudPhoto. It
 * then adds cloud-only records not already covered, and finishes with dropHalfSplitDuplicates,
 * pairHalfSplitPhotos and dedupeByIdAndKey. Half-frame split children are tied to their source by
 * source photo id, original asset identifier or Baidu fsid, gathered once by
 * collectHalfSplitIdentifiers. Return photos of a RETURNED roll get ids from returnIdFor, and the
 * remap helpers rewrite index-style stored ids into that form.
 */
package unnamed

import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.HalfFrameSplitId
import com.selrotec.data.model.HalfFrameSplitState
import com.selrotec.data.model.Photo
import com.selrotec.data.model.ReturnPhotoEditOverride
import com.selrotec.data.model.cloudNetdiskKind
import com.selrotec.data.model.cloudPushAssetIdentifier
import com.selrotec.data.model.halfSplitPreferredGridThumbnailPath
import com.selrotec.data.model.isHalfSplitPhoto
import com.selrotec.data.model.isPhotoTombstone
import com.selrotec.data.model.parseBaiduFsidFromAssetIdentifier
import com.selrotec.data.model.parseHalfSplitOriginalAssetIdentifier
import com.selrotec.data.remote.sync.CloudPhotoDto
import com.selrotec.data.remote.sync.FingerprintDto
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.net.URI
import java.net.URLDecoder
import java.time.Instant
import java.util.Date
import java.util.Locale

object CloudPhotoSync {

    /**
     * Shared by every JSON read and write here; each fromJson call sits inside a try so bad input
     * yields an empty or unchanged result instead of an exception.
     */
    val gson = Gson()

    /**
     * Returns early, reporting every photo as kept, when no split was applied and no half-split
     * child exists. Otherwise it drops source photos shadowed by children and keeps one child per
     * L/R half. merged is used only for its size, the count after children fold back into one
     * source entry per group. Example: one source plus children L and R gives dropped 1, removed
     * 0, the two children kept, merged size 1 when both share a group, and splitApplied true.
     */
    fun splitHalfFramePhotos(photos: List<Photo>, alreadySplit: Boolean): HalfSplitResult {
        if (!alreadySplit && photos.none { it.isHalfSplitPhoto() }) {
            return HalfSplitResult(photos, 0, 0, photos.size, false)
        }
        val afterDrop = dropHalfSplitDuplicates(photos)
        val droppedCount = photos.size - afterDrop.size
        val afterPair = pairHalfSplitPhotos(afterDrop)
        val removedSiblingCount = afterDrop.size - afterPair.size
        val merged = mergeHalfSplitPhotos(afterPair)
        // With alreadySplit set but no children and nothing dropped, this is false.
        val splitApplied = droppedCount > 0 || removedSiblingCount > 0 || photos.any { it.isHalfSplitPhoto() }
        return HalfSplitResult(afterPair, droppedCount, removedSiblingCount, merged.size, splitApplied)
    }

    /**
     * A non-blank asset identifier decides alone. The photo is remote only with a baidu: or
     * webdav: prefix, or with a halfsplit: prefix whose cloudNetdiskKind is non-null. importSource
     * is consulted only when the identifier is blank. All comparisons are made after trimming and
     * Locale.ROOT lowercasing.
     */
    fun isRemotePhoto(photo: Photo): Boolean {
        val id = photo.assetIdentifier?.trim().orEmpty()
        if (id.isNotEmpty()) {
            val lower = id.lowercase(Locale.ROOT)
            if (remoteAssetPrefixes.any { lower.startsWith(it) }) return true
            if (lower.startsWith("halfsplit:") && photo.cloudNetdiskKind() != null) return true
            return false
        }
        // Example: importSource " Baidu " becomes "baidu" and counts as remote, but only because
        // assetIdentifier was blank.
        val imp = photo.importSource?.trim()?.lowercase(Locale.ROOT)
        return imp == "baidu" || imp == "webdav"
    }

    /**
     * A non-blank cloudKey alone makes the record remote. Otherwise the result is true only when
     * importSource is not "local" and the trimmed, lowercased asset identifier starts with a
     * remote prefix. Example: importSource "baidu" with identifier "abc" gives false.
     */
    fun isRemoteDto(dto: CloudPhotoDto): Boolean {
        if (!dto.cloudKey.isNullOrBlank()) return true
        val importSource = dto.importSource?.trim()?.lowercase(Locale.ROOT).orEmpty()
        if (importSource == "local") return false
        if (importSource != "baidu" && importSource != "webdav") {
            val identity = dto.assetIdentifier?.trim().orEmpty()
            if (identity.isEmpty()) return false
            val lower = identity.lowercase(Locale.ROOT)
            if (remoteAssetPrefixes.none { lower.startsWith(it) }) return false
        }
        val identity = dto.assetIdentifier?.trim().orEmpty()
        if (identity.isEmpty()) return false
        val lower = identity.lowercase(Locale.ROOT)
        return remoteAssetPrefixes.any { lower.startsWith(it) }
    }

    fun isLocalImport(photo: Photo): Boolean {
        if (photo.id.startsWith("return-") || isRemotePhoto(photo)) return false
        val importSource = photo.importSource?.trim()?.lowercase(Locale.ROOT).orEmpty()
        if (importSource == "local") return true
        if (importSource.isNotEmpty()) return false
        val url = photo.url.trim()
        return url.isNotEmpty() && (url.startsWith("content://") || url.startsWith("file://"))
    }

    /**
     * Only account-bound rolls can match, and a blank owner counts as owned by whichever userId is
     * passed.
     */
    fun isOwnedByUser(roll: FilmRollEntity, userId: String): Boolean {
        if (roll.ownerScope != "account_bound") return false
        val owner = roll.ownerUserId
        return owner.isNullOrBlank() || owner == userId
    }

    /**
     * True only for a photo that is not a tombstone, not remote, and has no cloud key. It must
     * also have no url or thumbnail accepted by isLocalFileReference, and its cloudStatus must be
     * none, pending or failed.
     */
    fun needsCloudRecovery(photo: Photo): Boolean {
        if (photo.isPhotoTombstone() || isRemotePhoto(photo)) return false
        val cloudKey = photo.cloudKey
        if (!cloudKey.isNullOrBlank()) return false
        if (hasRemoteSource(photo)) return false
        return photo.cloudStatus in listOf("none", "pending", "failed")
    }

    /** True when the photo's url or thumbnail points at a file on the device. */
    fun hasRemoteSource(photo: Photo): Boolean {
        if (isLocalFileReference(photo.url)) return true
        // The thumbnail is nullable, so it becomes an empty string first, and isLocalFileReference
        // rejects that.
        return isLocalFileReference(photo.thumbnail?.trim().orEmpty())
    }

    /**
     * Blank is false. Because && binds tighter than ||, the last test means a single leading
     * slash: "/sdcard/a.jpg" is true, while the protocol-relative "//cdn/a.jpg" is false.
     */
    fun isLocalFileReference(value: String): Boolean {
        val trimmed = value.trim()
        return trimmed.isNotEmpty() && (trimmed.startsWith("file://") || trimmed.startsWith("content://") ||
            trimmed.startsWith("/") && !trimmed.startsWith("//"))
    }

    fun allRemote(photos: List<Photo>): Boolean {
        // An empty list gives false rather than the vacuous true that all() would return.
        if (photos.isEmpty()) return false
        return photos.all { isRemotePhoto(it) }
    }

    fun markPendingUpload(photo: Photo): Boolean {
        if (photo.isPhotoTombstone()) return false
        var working = photo
        if (working.cloudStatus == "none" || working.cloudStatus == "quota_exceeded") {
            if (working.status != "importing" && working.url.isNotBlank() && !isRemotePhoto(working)) {
                val cloudKey = working.cloudKey
                if (cloudKey.isNullOrBlank()) {
                    working = working.copy(cloudStatus = "pending")
                }
            }
        }
        return working.cloudStatus == "pending" && working.url.isNotBlank() && !isRemotePhoto(working)
    }

    /**
     * Tombstones, return photos, remote photos, photos with their own cloud key and photos
     * isCloudAvailable already accepts are never retryable. Past those checks the photo has no
     * cloud key, so even "uploaded", "downloaded" and "uploading" count as retryable. "none" also
     * needs a non-blank url.
     */
    fun isRetryableUpload(
        photo: Photo,
        cloudKeysById: Map<String, String>?
    ): Boolean {
        if (photo.isPhotoTombstone()) return false
        if (photo.id.startsWith("return-") || isRemotePhoto(photo)) return false
        val cloudKey = photo.cloudKey
        if (!cloudKey.isNullOrBlank()) return false
        if (isCloudAvailable(photo, cloudKeysById)) return false
        return when (photo.cloudStatus) {
            "pending", "failed", "quota_exceeded", "uploading", "uploaded", "downloaded" -> true
            "none" -> photo.url.isNotBlank() && !isRemotePhoto(photo)
            else -> false
        }
    }

    /**
     * There are three paths. A return photo is available when its url has an http, https, file or
     * content scheme. A remote photo depends only on the map entry for its own id. A local photo
     * is available with its own cloud key; a keyless half-split child instead borrows its source
     * photo's map entry. A null map makes remote photos and keyless children unavailable.
     */
    fun isCloudAvailable(photo: Photo, cloudKeysById: Map<String, String>?): Boolean {
        if (photo.isPhotoTombstone()) return false
        if (photo.id.startsWith("return-")) {
            val url = photo.url.trim()
            return url.startsWith("http://") || url.startsWith("https://") ||
                url.startsWith("file://") || url.startsWith("content://")
        }
        if (isRemotePhoto(photo)) {
            val cloudKey = cloudKeysById?.get(photo.id) ?: return false
            // The first sentinel is accepted here even though isRealCloudKey rejects it; the
            // second sentinel is rejected through isRealCloudKey.
            return cloudKey == "\u0001filmer_ext_cloud_idx" || cloudKey.isRealCloudKey()
        }
        if (photo.cloudKey.isNullOrBlank()) {
            if (!photo.isHalfSplitPhoto()) return false
            val sourcePhotoId = HalfFrameSplitId.sourcePhotoIdFromHalfSplitPhoto(photo) ?: return false
            // For the source photo's entry, both sentinels and blank values are rejected.
            return cloudKeysById?.get(sourcePhotoId).isRealCloudKey()
        }
        return true
    }

    /**
     * Since && binds tighter than ||, remote photos count only when includeRemote is set and
     * isCloudAvailable did not already accept them.
     */
    fun isCloudAvailableOrRemote(
        photo: Photo,
        cloudKeysById: Map<String, String>?,
        includeRemote: Boolean
    ): Boolean = isCloudAvailable(photo, cloudKeysById) || includeRemote && isRemotePhoto(photo)

    /**
     * "selrotec_static" or forced wins; otherwise both enabled and supported are needed.
     */
    fun isStaticMode(mode: String?, forced: Boolean, enabled: Boolean, supported: Boolean): Boolean =
        mode == "selrotec_static" || forced || enabled && supported

    /**
     * Maps the status codes used in this object to display labels. An unknown status is shown as
     * the raw code, and null gets a fixed fallback label.
     */
    fun cloudStatusLabel(status: String?): String = when (status) {
        "none" -> "未标记同步"
        "pending" -> "待上传"
        "uploading" -> "上传中"
        "uploaded" -> "已上传"
        "downloaded" -> "已下载"
        "failed" -> "上传失败"
        "quota_exceeded" -> "容量不足"
        "cloud_only" -> "仅云端"
        else -> status ?: "未知"
    }

    /**
     * Parameters after ";" are dropped and case is folded, so "IMAGE/JPEG; q=1" gives "jpg". Any
     * unlisted type, image or not, gives "bin".
     */
    fun extensionForMimeType(mimeType: String): String =
        when (mimeType.substringBefore(";").trim().lowercase(Locale.ROOT)) {
            "image/jpeg", "image/jpg", "image/pjpeg" -> "jpg"
            "image/png" -> "png"
            "image/heic", "image/heif", "image/heic-sequence" -> "heic"
            "image/avif", "image/avif-sequence" -> "avif"
            "image/webp" -> "webp"
            "image/gif" -> "gif"
            "image/bmp", "image/x-ms-bmp" -> "bmp"
            "image/tiff", "image/tif", "application/tiff", "application/x-tiff", "image/x-tiff" -> "tiff"
            "image/x-adobe-dng" -> "dng"
            else -> "bin"
        }

    /**
     * First tries the typed HalfFrameSplitState. If that throws, it retries as a plain map and
     * accepts only a JSON true under isSplitApplied. Blank input, null results and a second
     * failure all give false.
     */
    fun isSplitApplied(settings: String?): Boolean {
        if (settings.isNullOrBlank()) return false
        return try {
            val state = gson.fromJson(settings, HalfFrameSplitState::class.java)
            state != null && state.isSplitApplied
        } catch (e: Exception) {
            try {
                val map = gson.fromJson(settings, Map::class.java) as? Map<*, *>
                map?.get("isSplitApplied") == true
            } catch (e1: Exception) {
                false
            }
        }
    }

    /**
     * Tombstone ids, meaning cloud records with a deletedAt, are removed from both sides, and
     * cloud halfsplit: records are ignored. In authoritative mode with at least one active cloud
     * record, cloud order drives the result: matches are merged, unmatched records are converted,
     * and local-only photos are appended. Otherwise local order drives it and matching cloud
     * records are merged in. Cloud-only records are appended unless a local split child covers
     * them or their dedupe key is already present. preferCloudEdits reaches mergeCloudPhoto
     * inverted, as preferLocalEditMetadata.
     */
    fun mergeCloudPhotos(
            local: List<Photo>,
            cloudPhotos: List<CloudPhotoDto>,
            authoritative: Boolean,
            preferCloudEdits: Boolean
        ): ArrayList<Photo> {
        // A cloud deletedAt removes that id even when an intact local copy exists.
        val tombstoneIds = cloudPhotos
            .filter { !it.deletedAt.isNullOrBlank() }
            .map { it.id }
            .toSet()
        val activeCloudPhotos = cloudPhotos.filter {
            // Half-split children are taken only from the local list; cloud-side children never
            // enter the result.
            it.id !in tombstoneIds && !(it.assetIdentifier?.trim().orEmpty()).startsWith("halfsplit:")
        }
        val remoteByPath = activeCloudPhotos.associateBy { it.id }
        val localMap = local
            .filter { it.id !in tombstoneIds }
            .associateBy { it.id }
        val localIds = localMap.values.map { it.id }.toSet()
        // This is null when the local list has no split children, which turns off the coverage
        // filter below.
        val localKeysByFsid = collectHalfSplitIdentifiers(localMap.values.toList())
        // An empty active cloud list falls back to the local-driven branch even when
        // authoritative, so the local photos are kept.
        val merged = if (authoritative && activeCloudPhotos.isNotEmpty()) {
            activeCloudPhotos.map { cloudPhoto ->
                val localPhoto = localMap[cloudPhoto.id]
                if (localPhoto != null) {
                    mergeCloudPhoto(!preferCloudEdits, localPhoto, cloudPhoto)
                } else {
                    PhotoMetadataMapper.toPhoto(cloudPhoto)
                }
            }
        } else {
            localMap.values.map { localPhoto ->
                val cloudPhoto = remoteByPath[localPhoto.id]
                if (cloudPhoto != null) mergeCloudPhoto(!preferCloudEdits, localPhoto, cloudPhoto) else localPhoto
            }
        }
        // These are the keys of everything merged so far; a cloud-only record whose mapped key is
        // already here is skipped.
        val remoteMeaningfulKeys = merged.mapNotNull { dedupeKeyOf(it) }.toSet()
        val cloudOnly = activeCloudPhotos
            .filter { it.id !in localIds }
            .filter { cloudPhoto ->
                if (localKeysByFsid == null) return@filter true
                if (cloudPhoto.id in localKeysByFsid.sourcePhotoIds) return@filter false
                val identity = cloudPhoto.assetIdentifier?.trim().orEmpty()
                if (identity.isNotEmpty() && identity in localKeysByFsid.originalAssetIdentifiers) return@filter false
                val cloudFsid = parseBaiduFsidFromAssetIdentifier(identity)
                // Example: a local child whose original identifier yields fsid F hides a cloud
                // record with a different id whose identifier also yields F.
                !(cloudFsid != null && cloudFsid in localKeysByFsid.baiduFsids)
            }
            .filter { cloudPhoto ->
                dedupeKeyOf(PhotoMetadataMapper.toPhoto(cloudPhoto))?.let { it !in remoteMeaningfulKeys } ?: true
            }
            .map { PhotoMetadataMapper.toPhoto(it) }
        // Local photos the cloud does not list are kept and placed after the cloud-ordered photos.
        val unified = if (authoritative && activeCloudPhotos.isNotEmpty()) {
            val cloudIdsInMerged = merged.map { it.id }.toSet()
            val localOnly = localMap.values.filter { it.id !in cloudIdsInMerged }
            dropHalfSplitDuplicates(merged + localOnly)
        } else {
            dropHalfSplitDuplicates(merged + cloudOnly)
        }
        // dedupeByIdAndKey keeps the first occurrence, so the order built above decides which copy
        // survives.
        return dedupeByIdAndKey(pairHalfSplitPhotos(unified))
    }

    /**
     * A tombstone comes back unchanged. A local photo with neither url nor thumbnail is replaced
     * entirely by the mapped cloud record. Otherwise the local photo is copied. The cloud side
     * wins for importSource, fingerprint mime type, keys, positive sizes and sourcePhotoId.
     * Rotation and shooting fields follow preferLocalEditMetadata.
     */
    fun mergeCloudPhoto(
            preferLocalEditMetadata: Boolean,
            localPhoto: Photo,
            cloudPhoto: CloudPhotoDto
        ): Photo {
        if (localPhoto.isPhotoTombstone()) return localPhoto
        val preferLocalFile = localPhoto.url.isNotBlank() || !localPhoto.thumbnail.isNullOrBlank()
        if (!preferLocalFile) {
            return PhotoMetadataMapper.toPhoto(cloudPhoto)
        }
        // Cases are checked in order. First, a cloud key with a local uploaded or downloaded
        // status keeps the local status. Next, any other cloud key, or a local key with status
        // uploaded, gives uploaded. An empty-string cloud key still counts as present because only
        // null is tested.
        val status = when {
            cloudPhoto.cloudKey != null &&
                (localPhoto.cloudStatus == "uploaded" || localPhoto.cloudStatus == "downloaded") ->
                localPhoto.cloudStatus
            cloudPhoto.cloudKey != null || (localPhoto.cloudKey?.isNotBlank() == true && localPhoto.cloudStatus == "uploaded") ->
                "uploaded"
            cloudPhoto.cloudKey == null && localPhoto.cloudStatus == "uploaded" -> {
                if (isRemotePhoto(localPhoto)) {
                    if (isRemoteDto(cloudPhoto)) localPhoto.cloudStatus else "pending"
                } else if (!hasRemoteSource(localPhoto) && localPhoto.url.isBlank()) {
                    localPhoto.cloudStatus
                } else {
                    "pending"
                }
            }
            // cloud_only without a cloud key keeps its status only with its own key. A usable
            // non-remote url makes it pending; anything else becomes none.
            cloudPhoto.cloudKey == null && localPhoto.cloudStatus == "cloud_only" -> {
                when {
                    !localPhoto.cloudKey.isNullOrBlank() -> localPhoto.cloudStatus
                    localPhoto.url.isNotBlank() && !isRemotePhoto(localPhoto) -> "pending"
                    else -> "none"
                }
            }
            else -> localPhoto.cloudStatus
        }
        val remoteMetadata = cloudPhoto.metadata ?: emptyMap()
        val localMetadata = PhotoMetadataMapper.buildMetadataMap(
            shootingDate = localPhoto.shootingDate,
            shootingLocation = localPhoto.shootingLocation,
            shootingNotes = localPhoto.shootingNotes,
            exifDate = localPhoto.exifDate,
            exifLocation = localPhoto.exifLocation
        ) ?: emptyMap()
        // The preferred side is applied last with putAll, so its keys overwrite the other side's.
        val metadata = if (preferLocalEditMetadata) {
            LinkedHashMap<String, Any?>(remoteMetadata).apply { putAll(localMetadata) }
        } else {
            LinkedHashMap<String, Any?>(localMetadata).apply { putAll(remoteMetadata) }
        }
        // This parses the merged map, not the purely local one, so the exif fields below follow
        // the same preference as the metadata merge.
        val localMeta = PhotoMetadataMapper.parseMetadata(metadata)
        val remoteMeta = PhotoMetadataMapper.parseMetadata(remoteMetadata)
        val localCloudKey = localPhoto.cloudKey?.trim().orEmpty()
        val remoteCloudKey = cloudPhoto.cloudKey?.trim().orEmpty()
        // The untrimmed cloud key wins whenever it is non-null, even when blank.
        val baseCloudKey = cloudPhoto.cloudKey ?: localPhoto.cloudKey
        // An empty local name always takes the remote name, even when that is also empty.
        val localFileName = localPhoto.fileName.trim()
        val remoteFileName = cloudPhoto.fileName?.trim().orEmpty()
        // A generated local name gives way to a meaningful remote one.
        val mergedFileName = if (localFileName.isEmpty() ||
            remoteFileName.isNotEmpty() && PhotoFileNames.isGeneratedName(localFileName) &&
            !PhotoFileNames.isGeneratedName(remoteFileName)
        ) {
            remoteFileName
        } else {
            localFileName
        }
        // When the remote key is blank the local key is passed for both, and rebaseCloudUrl then
        // leaves the url as it is.
        return localPhoto.copy(
            url = rebaseCloudUrl(
                localPhoto.url,
                localCloudKey,
                remoteCloudKey.ifEmpty { localCloudKey }
            ),
            fileName = mergedFileName,
            importSource = cloudPhoto.importSource ?: localPhoto.importSource,
            rotation = if (preferLocalEditMetadata) localPhoto.rotation else cloudPhoto.rotation,
            fingerprintMimeType = cloudPhoto.fingerprint?.mimeType
                ?: cloudPhoto.fingerprintMimeType
                ?: localPhoto.fingerprintMimeType,
            cloudKey = baseCloudKey,
            thumbCloudKey = cloudPhoto.thumbCloudKey ?: localPhoto.thumbCloudKey,
            fileSize = if (cloudPhoto.fileSize > 0) cloudPhoto.fileSize else localPhoto.fileSize,
            sourcePhotoId = cloudPhoto.sourcePhotoId ?: localPhoto.sourcePhotoId,
            sourceFileSize = cloudPhoto.sourceFileSize?.takeIf { it > 0 } ?: localPhoto.sourceFileSize,
            shootingDate = if (preferLocalEditMetadata) localPhoto.shootingDate else remoteMeta.shootingDate,
            shootingLocation = if (preferLocalEditMetadata) localPhoto.shootingLocation else remoteMeta.shootingLocation,
            shootingNotes = if (preferLocalEditMetadata) localPhoto.shootingNotes else remoteMeta.shootingNotes,
            exifDate = localMeta.exifDate,
            exifLocation = localMeta.exifLocation,
            cloudStatus = status
        )
    }

    /**
     * The remote value wins only when preferRemote is set and it is non-empty after trimming; it
     * is returned trimmed, while local is returned as given. Example: ("a", "  ", true) gives "a".
     */
    fun preferNonBlank(local: String, remote: String?, preferRemote: Boolean): String =
        if (preferRemote) remote?.trim()?.ifEmpty { null } ?: local else local

    fun anyLocalPhoto(photos: List<Photo>): Boolean = photos.any { isLocalImport(it) }

    fun anyRemotePhoto(photos: List<Photo>): Boolean = photos.any { isRemotePhoto(it) }

    /**
     * Photos whose id appears in replacements are removed and all replacements are appended, so
     * replaced items move to the end. Replacements with new ids are added too, and duplicate ids
     * within replacements are all kept.
     */
    fun replacePhotosById(photos: List<Photo>, replacements: ArrayList<Photo>): List<Photo> {
        if (replacements.isEmpty()) return photos
        val ids = replacements.map { it.id }.toSet()
        return photos.filter { it.id !in ids } + replacements
    }

    /**
     * Rewrites every stored id that indexOfReturnId resolves into its canonical returnIdFor form.
     * Null, blank, unparseable or unchanged input is returned as the same string. Example: roll
     * "r1", returnPhotos ["uploads/a.jpg"] and stored ["return-r1-0"] give
     * ["return-r1-uploads_a_jpg"].
     */
    fun remapReturnIdList(oldRollId: String, stored: String?, returnPhotos: List<String>): String? {
        if (stored.isNullOrBlank() || returnPhotos.isEmpty()) return stored
        val ids = try {
            gson.fromJson<List<String>>(stored, object : TypeToken<List<String>>() {}.type) ?: return stored
        } catch (e: Exception) {
            return stored
        }
        var changed = false
        val remapped = ids.map { storedId ->
            val index = indexOfReturnId(oldRollId, storedId, returnPhotos)
            val next = index?.let { returnIdFor(oldRollId, returnPhotos[it]) } ?: storedId
            if (next != storedId) changed = true
            next
        }
        return if (changed) gson.toJson(remapped) else stored
    }

    /**
     * Applies the same rewrite to the override map keys and the edited id list, but only for stale
     * index-style ids, through parseIndexIfStale. Each output is re-serialized only if one of its
     * ids changed. Invalid or null input parses as empty and comes back as the original string. If
     * a stale key and its canonical key both exist, the one later in the parsed map wins.
     */
    fun remapEditOverrides(
        oldRollId: String,
        overridesJson: String?,
        editedJson: String?,
        returnPhotos: List<String>
    ): Pair<String?, String?> {
        if (returnPhotos.isEmpty()) return overridesJson to editedJson
        var overridesChanged = false
        var editedChanged = false
        val overridesMap = parseOverrideMap(overridesJson)
        val nextOverrides = LinkedHashMap<String, ReturnPhotoEditOverride>(overridesMap.size)
        overridesMap.forEach { (storedId, override) ->
            val index = parseIndexIfStale(oldRollId, storedId, returnPhotos)
            if (index == null) {
                nextOverrides[storedId] = override
            } else {
                nextOverrides[returnIdFor(oldRollId, returnPhotos[index])] = override
                overridesChanged = true
            }
        }
        val editedIds = try {
            gson.fromJson<List<String>>(editedJson, object : TypeToken<List<String>>() {}.type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
        val nextEdited = editedIds.map { storedId ->
            val index = parseIndexIfStale(oldRollId, storedId, returnPhotos)
            if (index == null) {
                storedId
            } else {
                editedChanged = true
                returnIdFor(oldRollId, returnPhotos[index])
            }
        }
        val nextOverridesJson = if (overridesChanged) gson.toJson(nextOverrides) else overridesJson
        val nextEditedJson = if (editedChanged) gson.toJson(nextEdited) else editedJson
        return nextOverridesJson to nextEditedJson
    }

    /**
     * Returns an index only when the id parses as an in-range number after the return-<roll>-
     * prefix and is not already the canonical id at that position. Example: "return-r1-0" against
     * ["uploads/a.jpg"] gives 0, while "return-r1-uploads_a_jpg" gives null.
     */
    fun parseIndexIfStale(
        oldRollId: String,
        storedId: String,
        returnPhotos: List<String>
    ): Int? {
        val index = storedId.removePrefix("return-$oldRollId-").toIntOrNull()
            ?: return null
        if (index < 0 || index >= returnPhotos.size) return null
        if (storedId == returnIdFor(oldRollId, returnPhotos[index])) return null
        return index
    }

    fun buildReturnPhotos(roll: FilmRollEntity): List<Photo> {
        if (roll.rawStatus != "RETURNED") return emptyList()
        val json = roll.returnPhotosJson ?: return emptyList()
        val returnPhotos = try {
            gson.fromJson<List<String>>(json, object : TypeToken<List<String>>() {}.type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
        if (returnPhotos.isEmpty()) return emptyList()
        val hidden = parseHiddenReturnIds(roll.id, roll.hiddenReturnPhotoIdsJson, returnPhotos)
        val overrides = parseOverrideMap(roll.returnPhotoOverridesJson)
        return returnPhotos.mapIndexedNotNull { i, rawPath ->
            val photoId = returnIdFor(roll.id, rawPath)
            if (photoId in hidden) return@mapIndexedNotNull null
            // The canonical key is tried before the index-style key.
            val override = findOverride(roll.id, rawPath, i, overrides)
            val displayUrl = override?.localURL?.let { local ->
                if (local.startsWith("file:")) local else "file://$local"
            } ?: rawPath
            Photo(
                id = photoId,
                url = displayUrl,
                fileName = "返图_${i + 1}.jpg",
                addedAt = Date(roll.createdAt),
                assetIdentifier = "return:${roll.id}:$i",
                importSource = "local",
                rotation = override?.rotation ?: 0,
                imageVersion = override?.imageVersion,
                status = "ready"
            )
        }
    }

    /**
     * Resolves each hidden id to its canonical form. Ids that cannot be resolved are kept as
     * stored, so the set may hold ids matching no current photo.
     */
    fun parseHiddenReturnIds(
            oldRollId: String,
            hiddenJson: String?,
            returnPhotos: List<String>
        ): Set<String> {
        if (hiddenJson.isNullOrBlank()) return emptySet()
        val hiddenIds = try {
            gson.fromJson<List<String>>(hiddenJson, object : TypeToken<List<String>>() {}.type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
        return hiddenIds.map { storedId ->
            val idx = indexOfReturnId(oldRollId, storedId, returnPhotos)
            when {
                idx == null -> storedId
                storedId == returnIdFor(oldRollId, returnPhotos[idx]) -> storedId
                else -> returnIdFor(oldRollId, returnPhotos[idx])
            }
        }.toSet()
    }

    fun returnIdFor(rollId: String, rawPath: String): String {
        val canonical = extractReturnRelativePath(rawPath) ?: rawPath
        val normalized = canonical.replace('/', '_').replace(':', '_').replace('.', '_')
        return "return-$rollId-$normalized"
    }

    /**
     * Accepts canonical or index-style ids; a null result means the id matches no position.
     */
    fun returnPhotoPathFor(
        rollId: String,
        photoId: String,
        returnPhotos: List<String>
    ): String? {
        val idx = indexOfReturnId(rollId, photoId, returnPhotos) ?: return null
        return returnPhotos.getOrNull(idx)
    }

    /**
     * A canonical match wins over an index-style reading, so an id that matches both resolves to
     * the canonical position. The cost is one returnIdFor call per entry.
     */
    fun indexOfReturnId(rollId: String, photoId: String, returnPhotos: List<String>): Int? {
        val byCanonicalId = returnPhotos.indexOfFirst { returnIdFor(rollId, it) == photoId }
        if (byCanonicalId >= 0) return byCanonicalId
        val backfillIdx = photoId.removePrefix("return-$rollId-").toIntOrNull()
        if (backfillIdx != null && backfillIdx in returnPhotos.indices) return backfillIdx
        return null
    }

    /**
     * Callers pass a raw path as canonicalId; it is turned into the canonical id here before the
     * index-style fallback is tried.
     */
    fun findOverride(
        rollId: String,
        canonicalId: String,
        index: Int,
        overrides: Map<String, ReturnPhotoEditOverride>
    ): ReturnPhotoEditOverride? =
        overrides[returnIdFor(rollId, canonicalId)]
            ?: overrides["return-$rollId-$index"]

    /**
     * Null, blank, unparseable or JSON-null input all give an empty map.
     */
    fun parseOverrideMap(json: String?): Map<String, ReturnPhotoEditOverride> =
        if (json.isNullOrBlank()) emptyMap() else try {
            gson.fromJson<Map<String, ReturnPhotoEditOverride>>(
                json,
                object : TypeToken<Map<String, ReturnPhotoEditOverride>>() {}.type
            ) ?: emptyMap()
        } catch (e: Exception) {
            emptyMap()
        }

    fun extractReturnRelativePath(raw: String): String? {
        val value = raw.trim()
        if (value.isEmpty()) return null
        var path = value
        try {
            if (value.startsWith("http://") || value.startsWith("https://")) {
                val uriStr = URI(value).path ?: ""
                path = uriStr
            }
        } catch (e: Exception) {
            return null
        }
        for (marker in listOf("/api/oss/", "api/oss/")) {
            if (path.startsWith(marker)) {
                return decodeUrlPath(path.substringAfter(marker))
            }
        }
        val uploadsMarker = "/uploads/"
        val uploadsIdx = path.indexOf(uploadsMarker)
        if (uploadsIdx >= 0) {
            val suffix = path.substring(uploadsIdx + uploadsMarker.length)
            return if (suffix.isNotEmpty()) decodeUrlPath("uploads/$suffix") else null
        }
        if (path.startsWith("uploads/")) {
            return if (path.length == "uploads/".length) null else decodeUrlPath(path)
        }
        if (path.startsWith("/") || path.contains("://")) return null
        return decodeUrlPath(path)
    }

    /**
     * A malformed percent escape falls back to the undecoded path. Any ".." rejects the path,
     * including names like "a..b.jpg".
     */
    fun decodeUrlPath(path: String): String? {
        val decoded = try {
            URLDecoder.decode(path, "UTF-8")
        } catch (e: Exception) {
            path
        }
        if (decoded.isEmpty() || decoded.contains("..")) return null
        return decoded
    }

    /**
     * True only for a non-empty list with no edit state, where every photo is remote and
     * pictureCount equals the list size.
     */
    fun allRemoteNoOverrides(
        pictures: ArrayList<Photo>,
        editState: Map<*, *>?,
        pictureCount: Int
    ): Boolean {
        if (pictures.isEmpty() || editState != null) return false
        val remoteCount = pictures.count { isRemotePhoto(it) }
        return remoteCount == pictures.size && pictureCount == pictures.size
    }

    /**
     * Moves rotations from an id-to-degrees JSON map onto photos whose own rotation is still 0,
     * and removes the moved entries. Zero values, already rotated photos and ids missing from the
     * list stay in the map, and non-numeric values read as 0. Example: {"p1":90,"p2":180}, where
     * p1 is unrotated and p2 has 270, gives p1 90 and returns {"p2":180}. The JSON is rewritten
     * only if something moved.
     */
    fun applyRotationOverrides(
        rotationsJson: String?,
        photos: List<Photo>
    ): Pair<List<Photo>, String?> {
        if (photos.isEmpty() || rotationsJson.isNullOrBlank()) return photos to rotationsJson
        val rotations = try {
            val map = gson.fromJson<Map<String, Any?>>(rotationsJson, object : TypeToken<Map<String, Any?>>() {}.type)
            map?.mapValues { (it.value as? Number)?.toInt() ?: 0 }
        } catch (e: Exception) {
            return photos to rotationsJson
        }
        if (rotations.isNullOrEmpty()) return photos to rotationsJson
        var remapped = false
        val nextRotations = rotations.toMutableMap()
        val migratedPhotos = photos.map { photo ->
            val degrees = nextRotations[photo.id] ?: return@map photo
            if (degrees == 0 || photo.rotation != 0) return@map photo
            nextRotations.remove(photo.id)
            remapped = true
            photo.copy(rotation = degrees)
        }
        if (!remapped) return photos to rotationsJson
        return migratedPhotos to gson.toJson(nextRotations)
    }

    /**
     * Returns the input unchanged when allRemoteNoOverrides is set, there are no return photos, or
     * there is no rotation map. For each extractable path the target comes from
     * normalizedRotations keyed by that relative path. A missing key normalizes to null, which
     * clears an existing rotation. Example: "uploads/a.jpg" mapped to 450 normalizes to 90 and is
     * stored under "return-r1-uploads_a_jpg".
     */
    fun updateRotationOverrides(
        rollId: String,
        returnPhotos: List<String>,
        overridesJson: String?,
        normalizedRotations: Map<String, Int?>?,
        allRemoteNoOverrides: Boolean
    ): String? {
        if (allRemoteNoOverrides || returnPhotos.isEmpty() || normalizedRotations == null) {
            return overridesJson
        }
        val overrides = parseOverrideMap(overridesJson).toMutableMap()
        var changed = false
        returnPhotos.forEachIndexed { index, rawPath ->
            val extracted = extractReturnRelativePath(rawPath) ?: return@forEachIndexed
            val canonicalId = returnIdFor(rollId, rawPath)
            val legacyId = "return-$rollId-$index"
            val existing = findOverride(rollId, rawPath, index, overrides)
            val nextRotation = normalizeRotation(normalizedRotations[extracted])
            if (normalizeRotation(existing?.rotation) != nextRotation) {
                val next = (existing ?: ReturnPhotoEditOverride()).copy(rotation = nextRotation)
                // The index-style key is always dropped in favor of the canonical one, and counts
                // as a change only if it was present.
                overrides.remove(legacyId)?.let { changed = true }
                // An override left with no field set is removed entirely rather than stored empty.
                if (next.localURL == null && next.imageVersion == null && next.rotation == null) {
                    if (overrides.remove(canonicalId) != null) changed = true
                } else {
                    overrides[canonicalId] = next
                    changed = true
                }
            }
        }
        return if (changed) gson.toJson(overrides) else overridesJson
    }

    /** Swaps a trailing local cloud key in a cloud-hosted url for the remote one. */
    fun rebaseCloudUrl(localUrl: String, localCloudKey: String, remoteCloudKey: String): String {
        // The url is returned unchanged if it is empty, has a query string, or either key is
        // blank. The decoded url must end with the old key and look like a cloud path. The raw url
        // must end with it too, because the suffix swap works on the raw string. Example:
        // "/uploads/k1" with keys k1 and k2 gives "/uploads/k2", while "/uploads/a%20b" with key
        // "a b" is left unchanged.
        val oldKey = localCloudKey.trim()
        val newKey = remoteCloudKey.trim()
        if (localUrl.isEmpty() || oldKey.isEmpty() || newKey.isEmpty() ||
            localUrl.contains('?')
        ) {
            return localUrl
        }
        val canonical = try {
            URLDecoder.decode(localUrl, "UTF-8")
        } catch (e: Exception) {
            localUrl
        }
        if (!canonical.endsWith(oldKey)) return localUrl
        val looksLikeCloudPath =
            listOf("/api/oss/", "/uploads/", "uploads/").any { canonical.startsWith(it) } ||
            (canonical.startsWith("http") && listOf("/api/oss/", "/uploads/", "uploads/").any {
                canonical.contains(it)
            })
        if (!looksLikeCloudPath) return localUrl
        if (!localUrl.endsWith(oldKey)) return localUrl
        return localUrl.removeSuffix(oldKey) + newKey
    }

    /**
     * Entries are trimmed and null or blank ones dropped, and only the first occurrence of each
     * value is kept, in order. Invalid JSON gives an empty list.
     */
    fun parseUniqueStrings(raw: String?): List<String> {
        if (raw.isNullOrBlank()) return emptyList()
        return try {
            val values = gson.fromJson<List<String>>(raw, object : TypeToken<List<String>>() {}.type)
                ?.mapNotNull { it?.trim() }
                ?.filter { it.isNotEmpty() }
                .orEmpty()
            val result = mutableListOf<String>()
            val set = mutableSetOf<String>()
            values.forEach { if (set.add(it)) result.add(it) }
            result
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * A blank side loses to the other, and two blanks give null. Otherwise both are compared as
     * ISO-8601 instants: the later wins and a tie keeps a. If parsing fails, b is returned only
     * when b alone parses; otherwise a.
     */
    fun latestTimestamp(a: String?, b: String?): String? = when {
        a.isNullOrBlank() -> if (b.isNullOrBlank()) null else b
        b.isNullOrBlank() -> a
        else -> try {
            if (Instant.parse(a) < Instant.parse(b)) b else a
        } catch (e: Exception) {
            try {
                Instant.parse(b)
                b
            } catch (e1: Exception) {
                a
            }
        }
    }

    /**
     * Like parseUniqueStrings, but duplicates are kept.
     */
    fun parseTrimmedStrings(raw: String?): List<String> {
        if (raw.isNullOrBlank()) return emptyList()
        return try {
            gson.fromJson<List<String>>(raw, object : TypeToken<List<String>>() {}.type)
                ?.mapNotNull { it?.trim() }
                ?.filter { it.isNotEmpty() }
                .orEmpty()
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun normalizePhotos(photos: List<Photo>): ArrayList<Photo> =
        ArrayList(photos.map { normalizeCloudStatus(it) })

    /**
     * Only photos with no cloud key that are not remote are changed. Without a key, uploaded or
     * downloaded becomes pending when a local body exists (url, thumbnail or being a split child),
     * and none otherwise. cloud_only becomes pending with a url, uploaded with only a thumbnail,
     * and none with neither. Other statuses pass through.
     */
    fun normalizeCloudStatus(photo: Photo): Photo {
        if (!photo.cloudKey.isNullOrBlank() || isRemotePhoto(photo)) return photo
        val hasLocalBody = photo.url.isNotBlank() || !photo.thumbnail.isNullOrBlank() ||
            photo.isHalfSplitPhoto()
        if (photo.cloudStatus == "uploaded" || photo.cloudStatus == "downloaded") {
            return if (hasLocalBody) photo.copy(cloudStatus = "pending") else photo.copy(cloudStatus = "none")
        }
        if (photo.cloudStatus == "cloud_only") {
            return if (photo.url.isNotBlank()) {
                photo.copy(cloudStatus = "pending")
            } else if (!photo.thumbnail.isNullOrBlank()) {
                photo.copy(cloudStatus = "uploaded")
            } else {
                photo.copy(cloudStatus = "none")
            }
        }
        return photo
    }

    /**
     * Fills missing cloud keys on half-split children in two passes. The first takes the key of
     * the source photo in the same list; these keys are trimmed and not sentinel-filtered. The
     * second takes the map entry for the child's source photo id, accepting only real keys. A
     * filled child with a not-yet-uploaded status becomes uploaded. Children filled by the first
     * pass already have a key, so the second pass skips them.
     */
    fun resolveHalfSplitCloudKeys(
        photos: List<Photo>,
        cloudKeysByChildId: Map<String, String>?
    ): ArrayList<Photo> {
        val sourcePhotoCloudKeys = HashMap<String, String>()
        photos.forEach { photo ->
            if (!photo.isHalfSplitPhoto()) {
                val cloudKey = photo.cloudKey?.trim().orEmpty()
                if (cloudKey.isNotEmpty()) {
                    sourcePhotoCloudKeys[photo.id] = cloudKey
                }
            }
        }
        val afterSourceFallback = if (sourcePhotoCloudKeys.isEmpty()) photos else photos.map { photo ->
            if (!photo.isHalfSplitPhoto() || !photo.cloudKey.isNullOrBlank()) return@map photo
            val sourcePhotoId = HalfFrameSplitId.sourcePhotoIdFromHalfSplitPhoto(photo) ?: return@map photo
            val cloudKey = sourcePhotoCloudKeys[sourcePhotoId] ?: return@map photo
            photo.copy(
                cloudStatus = if (photo.cloudStatus in listOf("quota_exceeded", "failed", "pending", "none", "uploading")) {
                    "uploaded"
                } else {
                    photo.cloudStatus
                },
                cloudKey = cloudKey
            )
        }
        val afterMapFallback = if (cloudKeysByChildId.isNullOrEmpty()) afterSourceFallback else afterSourceFallback.map { photo ->
            if (!photo.isHalfSplitPhoto() || !photo.cloudKey.isNullOrBlank()) return@map photo
            val sourcePhotoId = HalfFrameSplitId.sourcePhotoIdFromHalfSplitPhoto(photo) ?: return@map photo
            val cloudKey = cloudKeysByChildId[sourcePhotoId]?.takeIf { it.isRealCloudKey() } ?: return@map photo
            photo.copy(
                cloudStatus = if (photo.cloudStatus in listOf("quota_exceeded", "failed", "pending", "none", "uploading")) {
                    "uploaded"
                } else {
                    photo.cloudStatus
                },
                cloudKey = cloudKey
            )
        }
        // Children still without a key go through normalizeCloudStatus. Because children count as
        // having a local body, an uploaded child without a key becomes pending.
        return normalizePhotos(afterMapFallback)
    }

    /** Sentinel markers are not real cloud keys. */
    fun String?.isRealCloudKey(): Boolean =
        !isNullOrBlank() && this != "\u0001filmer_ext_cloud_idx" && this != "\u0001filmer_row_stub"

    /**
     * The double modulo folds any value, negative ones included, into 0..359, and only right
     * angles survive. Examples: -90 gives 270, 450 gives 90, and 0, 45 or null give null.
     */
    fun normalizeRotation(value: Int?): Int? {
        val degrees = ((value ?: 0) % 360 + 360) % 360
        return if (degrees == 90 || degrees == 180 || degrees == 270) degrees else null
    }

    /**
     * fileSize falls back to fingerprintSize and then 0, and a non-positive sourceFileSize is
     * dropped. A fingerprint is sent only when a sha1 exists; missing numbers become 0 and
     * displayName falls back to the file name. Dates use utcMillisFormat.
     */
    fun Photo.toCloudPayload(): Map<String, Any?> {
        val formatter = PhotoMetadataMapper.utcMillisFormat
        val payload = CloudPhotoDto(
            id = id,
            fileName = fileName,
            addedAt = formatter.format(addedAt),
            rotation = rotation,
            cloudKey = cloudKey,
            thumbCloudKey = thumbCloudKey,
            fileSize = fileSize ?: fingerprintSize ?: 0L,
            sourcePhotoId = sourcePhotoId,
            sourceFileSize = sourceFileSize?.takeIf { it > 0 },
            assetIdentifier = assetIdentifier,
            importSource = importSource,
            deletedAt = deletedAt?.let { formatter.format(it) },
            fingerprint = fingerprintSha1?.let {
                FingerprintDto(
                    displayName = fingerprintDisplayName ?: fileName,
                    size = fingerprintSize ?: 0L,
                    dateTaken = fingerprintDateTaken,
                    width = fingerprintWidth ?: 0,
                    height = fingerprintHeight ?: 0,
                    mimeType = fingerprintMimeType,
                    sha1 = it
                )
            },
            metadata = PhotoMetadataMapper.buildMetadataMap(
                shootingDate = shootingDate,
                shootingLocation = shootingLocation,
                shootingNotes = shootingNotes,
                exifDate = exifDate,
                exifLocation = exifLocation
            )
        )
        // A non-null push identifier that differs from the stored one replaces assetIdentifier in
        // the map. fingerprintMimeType is always added as a top-level key, overwriting any
        // same-named key.
        val minimalAssetId = cloudPushAssetIdentifier()
        return if (minimalAssetId != null && minimalAssetId != payload.assetIdentifier) {
            PhotoMetadataMapper.toFirestoreMap(payload).toMutableMap().apply {
                put("assetIdentifier", minimalAssetId)
            }
        } else {
            PhotoMetadataMapper.toFirestoreMap(payload)
        }.plus("fingerprintMimeType" to fingerprintMimeType)
    }

    fun clearLocalSourceFields(
        photo: Photo,
        payload: Map<String, Any?>,
        isCloudMigration: Boolean
    ): Map<String, Any?> {
        // For a remote photo outside a cloud migration, both keys are kept with explicit null
        // values rather than removed. In every other case the same payload instance is returned.
        if (isCloudMigration || !isRemotePhoto(photo)) return payload
        return payload.toMutableMap().apply {
            put("assetIdentifier", null)
            put("importSource", null)
        }
    }

    fun gridThumbnailScore(photo: Photo): Int {
        val preferredThumb = photo.halfSplitPreferredGridThumbnailPath()
        var score = if (!preferredThumb.isNullOrBlank() && File(preferredThumb).isFile &&
            File(preferredThumb).length() > 0L
        ) {
            100
        } else {
            0
        }
        val thumbUrl = photo.thumbnail?.trim().orEmpty()
        if (thumbUrl.isNotEmpty()) {
            if (!thumbUrl.contains("baidu_")) score += 40
        }
        if (!photo.cloudKey.isNullOrBlank()) score += 10
        return score
    }

    /**
     * The first photo per id and per dedupe key wins. A photo rejected for its key does not record
     * its id, so a later photo with that id can still pass. Photos with a null key are checked by
     * id only.
     */
    fun dedupeByIdAndKey(photos: List<Photo>): ArrayList<Photo> {
        val seenIds = mutableSetOf<String>()
        val seenKeys = mutableSetOf<String>()
        val result = ArrayList<Photo>(photos.size)
        for (photo in photos) {
            if (photo.id in seenIds) continue
            val key = dedupeKeyOf(photo)
            if (key != null && key in seenKeys) continue
            seenIds.add(photo.id)
            if (key != null) seenKeys.add(key)
            result.add(photo)
        }
        return result
    }

    /**
     * Without split children the input list is returned as is. Children are always kept. Any other
     * photo is removed when its id is a source id, its identifier equals a child's original
     * identifier, or its Baidu fsid matches one.
     */
    fun dropHalfSplitDuplicates(photos: List<Photo>): List<Photo> {
        val identifiers = collectHalfSplitIdentifiers(photos) ?: return photos
        return photos.filter { photo ->
            if (photo.isHalfSplitPhoto()) return@filter true
            val identity = photo.assetIdentifier?.trim().orEmpty()
            if (photo.id in identifiers.sourcePhotoIds) return@filter false
            if (identity.isNotEmpty() && identity in identifiers.originalAssetIdentifiers) return@filter false
            val fsid = parseBaiduFsidFromAssetIdentifier(identity)
            !(fsid != null && fsid in identifiers.baiduFsids)
        }
    }

    /**
     * Works the other way from dropHalfSplitDuplicates, folding children back into one source
     * entry per group. Tombstoned non-children are set aside and appended at the end, and
     * tombstoned children are discarded. Example: winner "IMG_1.jpg" gives "IMG.jpg", with an
     * empty url and no thumbnail.
     */
    fun mergeHalfSplitPhotos(photos: List<Photo>): List<Photo> {
        val tombstones = photos.filterTo(ArrayList()) { it.isPhotoTombstone() && !it.isHalfSplitPhoto() }
        val visibleRest = photos.filter { !it.isPhotoTombstone() && !it.isHalfSplitPhoto() }
        val halfSplitPhotos = photos.filter { !it.isPhotoTombstone() && it.isHalfSplitPhoto() }
        if (halfSplitPhotos.isEmpty()) {
            return replacePhotosById(visibleRest, tombstones)
        }
        val result = LinkedHashMap<String, Photo>()
        // Photos with a blank id are dropped, and for a repeated id the last one wins.
        visibleRest.forEach { photo ->
            if (photo.id.isNotBlank()) result[photo.id] = photo
        }
        val grouped = halfSplitPhotos.groupBy { photo ->
            halfSplitGroupKey(photo)
        }
        grouped.forEach { (_, members) ->
            val winner = members.maxWithOrNull(
                compareBy<Photo> { gridThumbnailScore(it) }
            ) ?: return@forEach
            // A group is skipped when its winner has no original identifier or source id.
            val originalIdentifier = parseHalfSplitOriginalAssetIdentifier(winner.assetIdentifier ?: "")
                ?: return@forEach
            val sourcePhotoId = HalfFrameSplitId.sourcePhotoIdFromHalfSplitPhoto(winner) ?: return@forEach
            val winnerFsid = parseBaiduFsidFromAssetIdentifier(originalIdentifier)
            // A group is also skipped when any photo already present carries the same Baidu fsid,
            // found by a linear scan per group.
            if (winnerFsid != null && result.values.any {
                    parseBaiduFsidFromAssetIdentifier(it.assetIdentifier) == winnerFsid
                }
            ) {
                return@forEach
            }
            if (result.containsKey(sourcePhotoId)) return@forEach
            result[sourcePhotoId] = winner.copy(
                id = sourcePhotoId,
                url = "",
                fileName = winner.fileName.replace(Regex("_[12](?=\\.[^.]+$)"), "").ifBlank { winner.fileName },
                thumbnail = null,
                assetIdentifier = originalIdentifier,
                importSource = winner.importSource ?: winner.cloudNetdiskKind()
            )
        }
        return replacePhotosById(result.values.toList(), tombstones)
    }

    /**
     * The key is chosen by priority: Baidu fsid from the original identifier, then the original
     * identifier, then the source photo id, then the photo's own id. The prefixes keep these
     * namespaces from colliding.
     */
    fun halfSplitGroupKey(photo: Photo): String {
        val original = parseHalfSplitOriginalAssetIdentifier(photo.assetIdentifier ?: "")
        if (original != null) {
            val fsid = parseBaiduFsidFromAssetIdentifier(original)
            return if (fsid != null) "baidu:$fsid" else "aid:$original"
        }
        HalfFrameSplitId.sourcePhotoIdFromHalfSplitPhoto(photo)?.let { return "src:$it" }
        return "id:${photo.id}"
    }

    /** Keeps the best-scored photo for each half (L/R) of every split group. */
    fun pairHalfSplitPhotos(photos: List<Photo>): List<Photo> {
        // Returns the input list unchanged when it has no split children.
        val splitChildren = photos.filter { it.isHalfSplitPhoto() }
        if (splitChildren.isEmpty()) return photos
        val nonHalfSplit = photos.filter { !it.isHalfSplitPhoto() }
        val collapsed = mutableListOf<Photo>()
        val groups = splitChildren.groupBy { halfSplitGroupKey(it) }
        groups.forEach { (_, members) ->
            val halves = members.groupBy {
                when {
                    it.id.contains("-L-") -> "L"
                    it.id.contains("-R-") -> "R"
                    Regex(".*_1\\.[^.]+$", RegexOption.IGNORE_CASE).matches(it.fileName) -> "L"
                    Regex(".*_2\\.[^.]+$", RegexOption.IGNORE_CASE).matches(it.fileName) -> "R"
                    else -> "__unknown"
                }
            }
            halves.forEach { (side, photos) ->
                photos.maxWithOrNull(compareBy<Photo> { gridThumbnailScore(it) })?.let { collapsed.add(it) }
            }
        }
        // Non-split photos come first and the children follow, so the original order is not
        // preserved.
        return nonHalfSplit + collapsed
    }

    /**
     * Returns the platform-agnostic key used to decide whether two photos
     * refer to the same logical image. Null means "do not dedupe by key".
     */
    fun dedupeKeyOf(photo: Photo): String? {
        // An asset identifier that yields a Baidu fsid keys by fsid, so different identifier forms
        // of one file match. Other identifiers key by their raw value with a source prefix.
        // Without an identifier only an exact "baidu" import keys by lowercase base name:
        // "IMG.JPG" gives "baidu-fname:img".
        val ai = photo.assetIdentifier?.trim().orEmpty()
        if (ai.isNotEmpty()) {
            val fsid = parseBaiduFsidFromAssetIdentifier(ai)
            if (fsid != null) return "baidu-fsid:$fsid"
            if (ai.startsWith("baidu:")) return "baidu-aid:$ai"
            if (ai.startsWith("webdav:")) return "webdav-aid:$ai"
            return "aid:$ai"
        }
        val name = photo.fileName.substringBeforeLast('.').trim().lowercase(Locale.ROOT)
        return if (name.isNotEmpty() && photo.importSource == "baidu") "baidu-fname:$name" else null
    }

    /**
     * Returns null when no split child exists. Source ids are collected from every photo through
     * HalfFrameSplitId, while original identifiers come only from children. The fsids are parsed
     * from those identifiers.
     */
    fun collectHalfSplitIdentifiers(photos: List<Photo>): HalfSplitIdentifiers? {
        if (photos.none { it.isHalfSplitPhoto() }) return null
        val sourcePhotoIds = photos.mapNotNull { photo ->
            HalfFrameSplitId.sourcePhotoIdFromHalfSplitPhoto(photo)
        }.toSet()
        val originalIdentifiers = photos.mapNotNull { photo ->
            if (!photo.isHalfSplitPhoto()) return@mapNotNull null
            parseHalfSplitOriginalAssetIdentifier(photo.assetIdentifier ?: "")
        }.toSet()
        val baiduFsids = originalIdentifiers.mapNotNull { parseBaiduFsidFromAssetIdentifier(it) }.toSet()
        return HalfSplitIdentifiers(sourcePhotoIds, originalIdentifiers, baiduFsids)
    }

    /**
     * Matched against lowercased identifiers, so the entries must stay lowercase.
     */
    val remoteAssetPrefixes = listOf("baidu:", "webdav:")
}
