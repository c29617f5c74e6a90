package com.selrotec.data.repository

import android.util.Log
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.OrderDto
import com.selrotec.data.model.OrderItemDto
import com.selrotec.data.model.RollCanonicalBatchItemDto
import com.selrotec.data.model.RollCanonicalRollDto
import com.google.gson.Gson
import dagger.Lazy
import javax.inject.Inject
import javax.inject.Singleton
import unnamed.CloudPhotoSync
import unnamed.SyncEngine

@Singleton
class FilmRepository @Inject constructor(
    private val gson: Gson,
    private val syncEngine: Lazy<SyncEngine>
) {
    companion object {
        private const val TAG = "FilmRepository"
        private const val LAB_ID_STATIC = "selrotec_static"
        private const val LAB_NAME_STATIC = "Filmer制作"
    }

    // 用匹配到的订单更新胶卷：解析卷序号、canonical 绑定、返图、secret、订单/卷标识与状态后写库，
    // 若已标记待推送则触发 SyncEngine。
    private suspend fun updateFilmRollWithOrder(
        roll: FilmRollEntity,
        order: OrderDto,
        canonical: RollCanonicalBatchItemDto?,
        uuidRoll: RollCanonicalRollDto?,
        frameFormat: String?,
        frameSize: String?,
        assignedItemId: String?,
        assignedRollIndex: Int?,
        sameSecretRollCount: Int
    ) {
        val gson = Gson()
        // 仅用于匹配订单项：带上指定的 orderItemId
        var updated = roll
        if (!assignedItemId.isNullOrBlank()) {
            updated = updated.copy(orderItemId = assignedItemId)
        }
        val matchedItem = selectMatchedOrderItem(updated, order)
        // An explicit assignment overrides the index already stored on the roll. Siblings are only
        // consulted when both are null.
        val resolvedRollIndex = when {
            assignedRollIndex != null -> assignedRollIndex
            roll.orderRollIndex != null -> roll.orderRollIndex
            else -> deriveRollIndexBySiblings(roll, matchedItem)
        }
        // The canonical binding is looked up only when the caller passed none.
        val canonicalResolved = canonical ?: bindCanonicalIfNeeded(roll, order, matchedItem, resolvedRollIndex)
        var effectiveReturnUrl = resolveReturnPhotosUrlByIndex(order, matchedItem, resolvedRollIndex)
        if (effectiveReturnUrl == null) {
            effectiveReturnUrl = resolveEffectiveReturnPhotosUrl(roll, order, matchedItem)
        }
        val resolvedReturnUrl = uuidRoll?.returnPhotosUrl
            ?: canonicalResolved?.roll?.returnPhotosUrl
            ?: effectiveReturnUrl
        // This counts rolls on the matched item, not items on the order. With no matched item,
        // rollCount is taken as 1, so the value is false.
        val hasMultipleItems = (matchedItem?.rollCount ?: 1) > 1
        // A UUID roll always counts as explicit. Otherwise the binding is explicit only if
        // canonical return photos exist or the matched item holds a single roll.
        val isExplicitRollBinding = if (uuidRoll == null) {
            val hasCanonicalRollIndex = canonicalResolved?.roll?.returnPhotos != null
            hasCanonicalRollIndex || !(matchedItem == null || hasMultipleItems)
        } else {
            true
        }
        // Without an explicit binding, several rolls share this secret, so order-level return
        // photos may belong to any of them. In that case the order-level fallback is blocked and
        // the roll keeps its existing photos.
        val ambiguousSameSecretSplit = !isExplicitRollBinding && sameSecretRollCount > 1
        val resolvedReturnPhotos = uuidRoll?.returnPhotos
            ?: canonicalResolved?.roll?.returnPhotos
            ?: when {
                matchedItem != null && !hasMultipleItems -> matchedItem.returnPhotos
                !ambiguousSameSecretSplit && matchedItem == null && order.items.isNullOrEmpty() -> order.returnPhotos
                else -> null
            }
        
        val rollSecret = resolveRollSecretForMatchedItem(roll, matchedItem, resolvedReturnUrl)
        // The index picks this roll's key. For example, with secretKeys ["a", " ", "c"], index 1
        // yields null after trimming, so resolution falls through to rollSecret.
        val secretKeyFromOrder = matchedItem?.secretKeys
            ?.takeIf { resolvedRollIndex != null }
            ?.getOrNull(resolvedRollIndex!!)
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
        val resolvedRollSecret = canonicalResolved?.binding?.rollSecret
            ?: canonicalResolved?.roll?.rollSecret
            ?: secretKeyFromOrder
            ?: rollSecret
            ?: roll.secret
        if (uuidRoll != null) {
            Log.d(TAG, "📸 [ReturnPhotos] 命中 UUID 主链路: rollId=${roll.id}, count=${resolvedReturnPhotos?.size ?: 0}")
        } else if (canonicalResolved != null) {
            Log.d(TAG, "📸 [ReturnPhotos] 命中 canonical 映射: rollId=${roll.id}, orderItemId=${canonicalResolved.binding.orderItemId}, rollIndex=${canonicalResolved.binding.rollIndex}, count=${resolvedReturnPhotos?.size ?: 0}")
        } else if (matchedItem != null) {
            Log.d(
                TAG,
                "📸 [ReturnPhotos] 匹配到 item: rollId=${roll.id}, filmInfo=${matchedItem.filmInfo}, rollCount=${matchedItem.rollCount}, rollIndex=$resolvedRollIndex, itemReturnPhotos=${matchedItem.returnPhotos?.size ?: 0}, used=${resolvedReturnPhotos?.size ?: -1}"
            )
        } else if (ambiguousSameSecretSplit) {
            Log.w(
                TAG,
                "⚠️ [ReturnPhotos] 多卷同订单歧义，禁止回退订单级聚合返图: rollId=${roll.id}, " +
                    "sameSecretRollCount=$sameSecretRollCount, orderLevelReturn=" +
                    "${order.returnPhotos?.size ?: 0}"
            )
        } else if (!order.items.isNullOrEmpty()) {
            // 未命中 item 但订单含 items：保留本卷已有返图，不用订单级 returnPhotos 补全。
            Log.d(
                TAG,
                "📸 [ReturnPhotos] 未匹配到 item 且订单含 items，保留本卷已有返图: rollId=${roll.id}, rollFilmInfo=${roll.developmentFilmInfo}, items=${order.items.map { it.filmInfo }}"
            )
        }
        // A null or blank labId falls back to the static lab.
        val labIdToUse = if (roll.labId != null) (roll.labId.takeIf { it.isNotBlank() } ?: LAB_ID_STATIC) else LAB_ID_STATIC
        // The static name is supplied only for the static lab. A custom lab with a blank name
        // keeps that blank name.
        val labNameToUse = when {
            roll.labName != null && roll.labName!!.isNotBlank() -> roll.labName
            labIdToUse == LAB_ID_STATIC -> LAB_NAME_STATIC
            else -> roll.labName
        }
        // This follows the same precedence as resolvedReturnPhotos, except that unresolved cases
        // keep the stored JSON instead of writing null.
        val returnPhotosToSave = when {
            uuidRoll?.returnPhotos != null -> gson.toJson(uuidRoll.returnPhotos)
            canonicalResolved?.roll?.returnPhotos != null -> gson.toJson(canonicalResolved.roll.returnPhotos)
            matchedItem != null && !hasMultipleItems -> matchedItem.returnPhotos?.let { gson.toJson(it) }
            ambiguousSameSecretSplit -> roll.returnPhotosJson
            matchedItem == null && order.items.isNullOrEmpty() ->
                order.returnPhotos?.let { gson.toJson(it) } ?: roll.returnPhotosJson
            else -> roll.returnPhotosJson
        }
        // 去掉已被删除（tombstone）的返图
        val tombstoneSet = CloudPhotoSync.parseUniqueStrings(
            roll.returnTombstonesJson
        ).toSet()
        val filteredReturnPhotosToSave = if (tombstoneSet.isEmpty()) {
            returnPhotosToSave
        } else {
            returnPhotosToSave?.let { raw ->
                val list = CloudPhotoSync
                    .parseTrimmedStrings(raw)
                    .filter { value ->
                        val rel = CloudPhotoSync.extractReturnRelativePath(value)
                        // Entries with no extractable relative path are always kept. Once any
                        // tombstone exists, the JSON is rebuilt by gson.
                        rel == null || rel !in tombstoneSet
                    }
                gson.toJson(list)
            }
        }
        val orderUuidFromCanonicalRoll = canonicalResolved?.roll?.orderUuid?.trim()?.takeIf { it.isNotEmpty() }
        val orderUuidFromCanonicalBinding = canonicalResolved?.binding?.orderUuid?.trim()?.takeIf { it.isNotEmpty() }
        val orderUuidFromUuidDto = uuidRoll?.orderUuid?.trim()?.takeIf { it.isNotEmpty() }
        val orderUuidFromApi = resolvedOrderUuid(order)
        val orderUuidForUpdate = orderUuidFromUuidDto
            ?: orderUuidFromCanonicalRoll
            ?: orderUuidFromCanonicalBinding
            ?: orderUuidFromApi
            ?: roll.orderUuid
        val orderItemIdForUpdate = canonicalResolved?.binding?.orderItemId
            ?: assignedItemId
            ?: matchedItem?.id
            ?: roll.orderItemId
        val orderRollIndexForUpdate = canonicalResolved?.binding?.rollIndex
            ?: resolvedRollIndex
            ?: roll.orderRollIndex
        val rollUuidFromUuidDto = uuidRoll?.rollUuid?.trim()?.takeIf { it.isNotEmpty() }
        val rollUuidFromCanonicalRoll = canonicalResolved?.roll?.rollUuid?.trim()?.takeIf { it.isNotEmpty() }
        val rollUuidFromCanonicalBinding = canonicalResolved?.binding?.rollUuid?.trim()?.takeIf { it.isNotEmpty() }
        val rollUuidFromOrder = resolveRollUuidFromOrder(
            order = order,
            orderItemId = orderItemIdForUpdate,
            rollIndex = orderRollIndexForUpdate
        )
        val rollUuidForUpdate = rollUuidFromUuidDto
            ?: rollUuidFromCanonicalRoll
            ?: rollUuidFromCanonicalBinding
            ?: rollUuidFromOrder
            ?: roll.rollUuid

        // 解析原始状态字段
        val rawStatusToUse = uuidRoll?.rawStatus
            ?: canonicalResolved?.roll?.rawStatus
            ?: order.rawStatus
        val statusToUse = uuidRoll?.status ?: canonicalResolved?.roll?.status ?: order.status
        
        // There is no fallback to the stored value here, so an order without photo evidence clears
        // the field.
        val photoEvidenceToUse = order.photoEvidence?.let { gson.toJson(it) }
        val trackingNumberToUse = uuidRoll?.trackingNumber
            ?: canonicalResolved?.roll?.trackingNumber
            ?: order.trackingNumber
        // 订单编号：依次取 UUID 主链路、canonical、订单；都为空时保留数据库中已有值
        val orderNumberToUse = uuidRoll?.orderNumber
            ?: canonicalResolved?.roll?.orderNumber
            ?: order.orderNumber
            ?: roll.orderNumber
        
        val updatedRoll = roll.copy(
            coverUrl = roll.coverUrl ?: if (roll.isCustom) resolvedReturnPhotos?.firstOrNull() else null,
            labId = labIdToUse,
            labName = labNameToUse,
            secret = resolvedRollSecret,
            orderStatus = statusToUse,
            rawStatus = rawStatusToUse,
            photoEvidenceJson = photoEvidenceToUse,
            returnPhotosUrl = resolvedReturnUrl,
            trackingNumber = trackingNumberToUse,
            returnPhotosJson = filteredReturnPhotosToSave,
            orderNumber = orderNumberToUse,
            orderUuid = orderUuidForUpdate,
            orderItemId = orderItemIdForUpdate,
            rollUuid = rollUuidForUpdate,
            orderRollIndex = orderRollIndexForUpdate,
            // 返图有变化时清空详情页照片排序
            detailPhotoOrderJson = if (roll.returnPhotosJson == filteredReturnPhotosToSave) roll.detailPhotoOrderJson else null
        )

        // These logs compare the API value with the stored one, not with the final
        // orderNumberToUse.
        if (order.orderNumber != null && order.orderNumber != roll.orderNumber) {
            Log.d(TAG, "📝 [OrderNumber] 更新订单编号: rollId=${roll.id}, 旧值=${roll.orderNumber}, 新值=${order.orderNumber}")
        } else if (order.orderNumber == null && roll.orderNumber != null) {
            Log.d(TAG, "📝 [OrderNumber] API返回的订单编号为空，保留旧值: rollId=${roll.id}, 旧值=${roll.orderNumber}")
        }

        // Format and frame size are overwritten only when the caller supplies them.
        val finalUpdatedRoll = updatedRoll.copy(
            filmFormat = frameFormat ?: updatedRoll.filmFormat,
            frameSize = frameSize ?: updatedRoll.frameSize
        )

        // 变更检测：数据未变时不标记待推送，也不触发 SyncEngine
        val hasChanged = finalUpdatedRoll.returnPhotosJson != roll.returnPhotosJson ||
                finalUpdatedRoll.orderStatus != roll.orderStatus ||
                finalUpdatedRoll.orderNumber != roll.orderNumber ||
                finalUpdatedRoll.secret != roll.secret ||
                finalUpdatedRoll.trackingNumber != roll.trackingNumber ||
                finalUpdatedRoll.returnPhotosUrl != roll.returnPhotosUrl ||
                finalUpdatedRoll.labId != roll.labId ||
                finalUpdatedRoll.labName != roll.labName

        var rollToWrite = finalUpdatedRoll
        // A roll in PENDING_DELETE is never switched to PENDING_PUSH, so a queued deletion is not
        // lost.
        val shouldMarkEnabledCloudForPush = rollToWrite.cloudSyncEnabled &&
            hasChanged && rollToWrite.syncStatus != "PENDING_DELETE"
        if (shouldMarkEnabledCloudForPush) {
            rollToWrite = rollToWrite.copy(syncStatus = "PENDING_PUSH")
        }

        // The row is written before requestSync so the sync sees the PENDING_PUSH status.
        updateFilmRoll(rollToWrite)
        
        // 数据有变更且该胶卷开启云同步时，触发 SyncEngine
        if (shouldMarkEnabledCloudForPush) {
            syncEngine.get().requestSync()
        }
    }

}
