/*
 * Works out rollback and deletion results for a local half-frame split from a HalfFrameSplitState
 * and the current photo list. hasLocallyAppliedSplit gates rollbackPhotos. rollbackPhotos returns
 * usable snapshot originals, or else rebuilds them from split photos. updatedAfterDeletion prunes
 * a source from the snapshot once none of its splits remain.
 */
package com.selrotec.data.model

/**
 * 本地 HF 数据统一入口：分割态真相、按需从拆分图反推原图记录、回滚恢复列表、删除后同步 metadata。
 */
object HalfFrameSplitStateHelper {
    fun hasLocallyAppliedSplit(state: HalfFrameSplitState?, photos: List<Photo>): Boolean {
        // True only when the state is applied and at least one photo passes isHalfSplitPhoto; a
        // null state gives false.
        return state?.isSplitApplied == true && photos.any { it.isHalfSplitPhoto() }
    }

    /**
     * 从列表中的半格拆分图反推出对应原图 [Photo] 行（含 originalURL / originalThumbnail / originalAssetIdentifier）。
     * 用于本地已有拆分、尚无可用 [HalfFrameSplitState.snapshotPhotos] 时的回滚。
     *
     * @param preferredOrder 优先按此 id 顺序输出，缺失项再拼接其余
     */
    fun reconstructOriginalsFromHalfSplits(
        halfSplitPhotos: List<Photo>,
        preferredOrder: List<String> = emptyList(),
    ): List<Photo> {
        val splits = halfSplitPhotos.filter { it.isHalfSplitPhoto() }
        if (splits.isEmpty()) return emptyList()

        val bySource = LinkedHashMap<String, Photo>()
        for (split in splits) {
            val sourceId = HalfFrameSplitId.sourcePhotoIdFromHalfSplitPhoto(split) ?: continue
            // The first split seen for a source wins. Splits with no source id or no parsable
            // probe are dropped.
            if (bySource.containsKey(sourceId)) continue
            val probe = parseHalfSplitRollbackProbe(split.assetIdentifier.orEmpty()) ?: continue
            val originalURL = probe.originalURL?.trim().orEmpty()
            val originalThumbnail = probe.originalThumbnail?.trim().orEmpty()
            val originalAssetIdentifier = probe.originalAssetIdentifier?.trim().orEmpty()
            // A probe with no original URL, thumbnail or asset identifier cannot rebuild anything,
            // so that split is skipped.
            if (originalURL.isEmpty() && originalThumbnail.isEmpty() && originalAssetIdentifier.isEmpty()) continue
            // Removes a _1 or _2 just before the last extension, so IMG_7_2.jpg becomes IMG_7.jpg;
            // a blank result falls back to the split name.
            val displayName = split.fileName.replace(Regex("_[12](?=\\.[^.]+$)"), "").ifBlank { split.fileName }
            bySource[sourceId] =
                split.copy(
                    id = sourceId,
                    url = originalURL,
                    fileName = displayName,
                    thumbnail = originalThumbnail.ifBlank { split.thumbnail },
                    assetIdentifier = originalAssetIdentifier.ifBlank { split.assetIdentifier },
                    cloudStatus =
                        if (split.cloudStatus == "uploaded" || split.cloudStatus == "downloaded") {
                            split.cloudStatus
                        } else {
                            "none"
                        },
                    cloudKey = null,
                    thumbCloudKey = null,
                )
        }
        if (bySource.isEmpty()) return emptyList()
        if (preferredOrder.isEmpty()) return bySource.values.toList()

        val ordered = mutableListOf<Photo>()
        val used = mutableSetOf<String>()
        // Preferred ids come first and unknown ids are ignored, then the rest follow in insertion
        // order: keys a,b,c with preferredOrder c,x,a give c,a,b.
        for (id in preferredOrder) {
            bySource[id]?.let { photo ->
                ordered += photo
                used += id
            }
        }
        bySource.forEach { (id, photo) ->
            if (id !in used) ordered += photo
        }
        return ordered
    }

    /**
     * 分割态下解析可用于回滚的原图列表。
     * 没有可用的 [HalfFrameSplitState.snapshotPhotos] 时，从拆分图 assetIdentifier 反推。
     */
    fun rollbackPhotos(
        state: HalfFrameSplitState?,
        currentPhotos: List<Photo>,
    ): List<Photo> {
        if (!hasLocallyAppliedSplit(state, currentPhotos)) return emptyList()
        // A snapshot entry needs a nonblank url, thumbnail or asset identifier; reconstruction
        // runs only if no entry qualifies.
        val fromSnapshot = state?.snapshotPhotos.orEmpty().filter { photo ->
            photo.url.isNotBlank() ||
                !photo.thumbnail.isNullOrBlank() ||
                !photo.assetIdentifier.isNullOrBlank()
        }
        if (fromSnapshot.isNotEmpty()) return fromSnapshot
        val splits = currentPhotos.filter { it.isHalfSplitPhoto() }
        return reconstructOriginalsFromHalfSplits(
            halfSplitPhotos = splits,
            preferredOrder = state?.snapshotPhotoIds.orEmpty(),
        )
    }

    /**
     * 删除照片后根据被删照片与「删除后剩余列表」推导更新后的分割状态。
     * @return null 表示应清空 state（本地分割源照片已全部删完）。
     */
    fun updatedAfterDeletion(
        state: HalfFrameSplitState,
        removedPhoto: Photo?,
        remainingPhotos: List<Photo>,
    ): HalfFrameSplitState? {
        if (!state.isSplitApplied) return state
        val remainingSourceIds =
            remainingPhotos
                .mapNotNull { HalfFrameSplitId.sourcePhotoIdFromHalfSplitPhoto(it) }
                .toSet()
        // No remaining photo maps to a source id, so null tells the caller to clear the state.
        if (remainingSourceIds.isEmpty()) return null
        val removedSourceId =
            removedPhoto?.let { HalfFrameSplitId.sourcePhotoIdFromHalfSplitPhoto(it) } ?: return state
        // The other half of the same source still exists, so its original stays in the snapshot.
        if (removedSourceId in remainingSourceIds) return state
        val nextSnapshot = state.snapshotPhotos.orEmpty().filterNot { it.id == removedSourceId }
        val nextSnapshotIds = state.snapshotPhotoIds.orEmpty().filterNot { it == removedSourceId }
        return state.copy(
            snapshotPhotoIds = nextSnapshotIds,
            snapshotPhotos = nextSnapshot,
            snapshotPhotoCount = nextSnapshot.size,
        )
    }
}
