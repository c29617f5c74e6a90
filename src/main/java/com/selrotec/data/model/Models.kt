/*
 * Helpers that normalise FilmRoll, Photo and FilmModel values. The effective readers prefer the
 * list fields and fall back to the single-value ones; withMirroredMultiValueFields goes the other
 * way, cleaning the lists and copying each first entry into the single fields.
 */
package com.selrotec.data.model

/**
 * 统一解析为展示用的列表：若已有 [FilmRoll.lensModels] 则原样返回，否则由 ID/名称推出 0～1 条。
 */
fun FilmRoll.effectiveLensModels(): List<LensRef> {
    val models = lensModels
    if (!models.isNullOrEmpty()) return models
    val id = lensModelId?.trim().orEmpty()
    val name = lensModel?.trim().orEmpty()
    if (id.isEmpty() && name.isEmpty()) return emptyList()
    // The name falls back to the ID, so ID "L1" with no name gives LensRef("L1", "L1").
    val display = name.ifEmpty { id }
    return listOf(LensRef(id = id, name = display))
}

/**
 * 与 [effectiveLensModels] 同理：仅有 [FilmRoll.location] 时补成单元素列表。
 */
fun FilmRoll.effectiveLocations(): List<LocationInfo> {
    val locs = locations
    if (!locs.isNullOrEmpty()) return locs
    val loc = location ?: return emptyList()
    // A location that is present but empty yields no entries.
    if (loc.isBlank()) return emptyList()
    return listOf(loc)
}

/**
 * 云端原图超过 50MB 且缺少缩略图云端键。
 */
fun Photo.isLargeCloudOriginalMissingThumb(): Boolean {
    if (cloudKey.isNullOrBlank()) return false
    val th = thumbCloudKey
    if (!th.isNullOrBlank()) return false
    // fileSize wins; fingerprintSize is used only when fileSize is null.
    val size = fileSize ?: fingerprintSize ?: return false
    // The limit is 52,428,800 bytes, and a file of exactly that size does not count as large.
    return size > 50L * 1024L * 1024L
}

/**
 * A photo counts as deleted once deletedAt is set.
 */
fun Photo.isPhotoTombstone(): Boolean = deletedAt != null

@JvmName("isPhotoTombstoneOf")
fun isPhotoTombstone(photo: Photo): Boolean = photo.isPhotoTombstone()

/**
 * 胶卷封面图主地址：优先 [FilmModel.coverUrls] 内首个非空 URL，无则回退 [FilmModel.coverUrl]。
 */
fun FilmModel.primaryCoverImageUrl(): String? =
    coverUrls?.firstOrNull { !it.isBlank() }?.trim()?.takeIf { it.isNotEmpty() }
        ?: coverUrl?.trim()?.takeIf { it.isNotEmpty() }

/**
 * 由 [FilmRoll.lensModels] / [FilmRoll.locations] 清理空项，并以首项回填单值字段。
 */
fun FilmRoll.withMirroredMultiValueFields(): FilmRoll {
    var next = this
    val m = lensModels
    // A null list leaves lensModelId and lensModel untouched; a list that ends up empty after
    // cleaning clears them to null.
    if (m != null) {
        val cleaned = m.filter { it.id.isNotBlank() || it.name.isNotBlank() }
        val lead = cleaned.firstOrNull()
        val leadId = lead?.id?.trim()?.takeIf { it.isNotBlank() }
        // When the lead's name is blank, its ID also fills lensModel.
        val leadName = lead?.name?.trim()?.takeIf { it.isNotBlank() }
            ?: lead?.id?.trim()?.takeIf { it.isNotBlank() }
        next = next.copy(lensModels = cleaned, lensModelId = leadId, lensModel = leadName)
    }
    val locs = locations
    if (locs != null) {
        val cleaned = locs.filter { !it.isBlank() }
        next = next.copy(locations = cleaned, location = cleaned.firstOrNull())
    }
    return next
}

/**
 * 以 [FilmRoll.photos] 的数量作为 photoCount。
 */
fun FilmRoll.withReconciledPhotoCount(): FilmRoll =
    copy(
        photoCount = photos.size
    )
