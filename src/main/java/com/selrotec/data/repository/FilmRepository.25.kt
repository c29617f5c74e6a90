package com.selrotec.data.repository

import com.selrotec.data.local.dao.FilmRollDao
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.OrderDto
import com.selrotec.data.remote.CreateOrderItemPayload
import com.selrotec.data.remote.CreateOrderRequest
import com.selrotec.data.remote.SelrotecApi
import com.selrotec.data.remote.TrackingRequest
import com.google.gson.Gson
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import unnamed.ServerConfigStore
import unnamed.SyncEngine

@Singleton
class FilmRepository @Inject constructor(
    private val filmRollDao: FilmRollDao,
    private val api: SelrotecApi,
    private val clientConfigStore: ServerConfigStore,
    private val syncEngine: dagger.Lazy<SyncEngine>,
    private val gson: Gson,
) {

    data class CatalogSyncKeys(
        val cursorUpdatedAt: String,
        val cursorId: String,
        val catalogVersion: String,
        val sortVersion: String,
    )

    /**
     * Submit tracking by lookup token and sync related rolls by order number
     * or by a returned secret key matching the roll secret (substring/prefix).
     */
    suspend fun submitTrackingByLookupToken(lookupToken: String, trackingNumber: String): OrderDto {
        val token = lookupToken.trim()
        val trackingNo = trackingNumber.trim()
        val response = api.submitTracking(token, TrackingRequest(trackingNo))

        val rolls = filmRollDao.getAllFilmRollsOnce()
        val orderNo = response.orderNumber?.trim().orEmpty()
        /**
         * Blank keys are dropped because every string starts with an empty key, so one blank key
         * would match every roll.
         */
        val responseSecretKeys = response.items
            ?.flatMap { it.secretKeys ?: emptyList() }
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() }
            ?.toSet()
            .orEmpty()

        /**
         * Every matching roll is updated, not just the first. The response is returned even when
         * no roll matches.
         */
        rolls.forEach { roll ->
            val rollSecret = roll.secret?.trim().orEmpty()
            // A roll matches when a returned key contains its secret or its secret starts with a
            // key, ignoring case. For example, key "xab12" matches secret "AB12", and key "AB12"
            // matches secret "AB12CD".
            val matchBySecret = rollSecret.isNotEmpty() && responseSecretKeys.any { key ->
                key.contains(rollSecret, ignoreCase = true) || rollSecret.startsWith(key, ignoreCase = true)
            }
            // The empty check is needed because contains("") is true for every order number.
            val matchByOrder = orderNo.isNotEmpty() && roll.orderNumber?.contains(orderNo, ignoreCase = true) == true
            if (matchBySecret || matchByOrder) {
                updateFilmRollWithOrder(roll, response)
            }
        }
        return response
    }

    suspend fun syncClientConfig() {
        try {
            val response = api.getClientConfig()
            clientConfigStore.saveServerConfig(
                response.baiduNewApiEnabled,
                response.contactSheetFreeEnabled,
                response.contactSheetFreeStartAt,
                response.contactSheetFreeEndAt,
                response.marketingCampaignConfig,
                response.smsBypassLoginEnabled,
                response.smsBypassLoginPhoneAllowlist.orEmpty()
            )
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Exception) {
            // On failure the previously saved config is left as it is.
            android.util.Log.w("FilmRepository", "syncClientConfig failed (using cached flags)", e)
        }
    }

    suspend fun updateDevelopmentOrder(
        orderSecret: String,
        items: List<CreateOrderItemPayload>,
        developmentFilmInfo: String,
        developmentProcess: String,
        phoneNumber: String,
        skuId: String
    ): OrderDto {
        val request = CreateOrderRequest(
            developmentFilmInfo = developmentFilmInfo,
            developmentProcess = developmentProcess,
            phoneNumber = phoneNumber,
            items = items,
            shippingAddressJson = null,
            skuId = skuId
        )
        val response = api.updateOrder(orderSecret, request)
        // Non-2xx responses throw with the HTTP code and the error body.
        if (!response.isSuccessful) {
            val body = response.errorBody()?.string() ?: "更新订单失败"
            throw Exception("更新订单失败: ${response.code()} $body")
        }
        return response.body() ?: throw Exception("更新订单失败: 空响应")
    }

    suspend fun updateFilmRoll(roll: FilmRollEntity) {
        val merged = FilmRollEntity.normalizeForUpdate(roll, Gson())
        filmRollDao.updateFilmRoll(merged)
        syncEngine.get().flushPendingChanges()
        // A sync is requested only when the merged row has cloud sync on and is still
        // PENDING_PUSH.
        if (merged.cloudSyncEnabled && merged.syncStatus == "PENDING_PUSH") {
            syncEngine.get().requestSync(forceRepullLatestPage = false, immediatePush = false)
        }
    }

}
