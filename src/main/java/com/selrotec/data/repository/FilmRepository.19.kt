package com.selrotec.data.repository

import android.util.Log
import com.selrotec.data.model.BindRollCanonicalRequest
import com.selrotec.data.model.OrderDto
import com.selrotec.data.remote.SelrotecApi
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FilmRepository @Inject constructor(
    private val api: SelrotecApi,
    private val filmRollDao: com.selrotec.data.local.dao.FilmRollDao
) {
    /**
     * 通过密钥导入订单信息
     * 从后端获取订单信息并更新本地 FilmRollEntity
     */
    suspend fun importOrderBySecret(
        rollId: String,
        secret: String
    ): OrderDto? {
            // 1. 从本地数据库获取 FilmRollEntity
            val filmRollEntity = filmRollDao.getFilmRollById(rollId)
                ?: return null

        // A missing local roll returns null before this block, so it is never logged; any failure
        // from here on is logged and rethrown.
        try {
            // 2. 调用后端 API 获取订单信息
            val orderDto = api.getOrderForBinding(secret.trim())

            // 3. canonical bind：拉齐 orderUuid/rollUuid/orderItemId 等到本地。
            // 失败时回退到仅 verify-binding 的行为。
            val updatedEntity = try {
                // The entered secret is trimmed, and blank local fields are sent as null rather
                // than as empty strings.
                val bindRequest = BindRollCanonicalRequest(
                    rollId = rollId,
                    orderRoute = secret.trim(),
                    orderItemId = filmRollEntity.orderItemId?.takeIf { it.isNotBlank() },
                    rollIndex = filmRollEntity.orderRollIndex,
                    filmModelId = filmRollEntity.modelId?.takeIf { it.isNotBlank() },
                    developmentFilmInfo = filmRollEntity.developmentFilmInfo?.takeIf { it.isNotBlank() },
                    developmentProcess = filmRollEntity.developmentProcess?.takeIf { it.isNotBlank() }
                )
                val bindResponse = api.bindRollCanonical(bindRequest)
                // Each field takes the first non-blank value from the roll, then the binding, then
                // the local entity. orderItemId and orderRollIndex always take the binding's
                // values.
                filmRollEntity.copy(
                    secret = bindResponse.roll.rollSecret?.trim()?.takeIf { value -> value.isNotEmpty() }
                        ?: filmRollEntity.secret
                        ?: secret.trim(),
                    orderUuid = bindResponse.roll.orderUuid?.trim()?.takeIf { value -> value.isNotEmpty() }
                        ?: bindResponse.binding.orderUuid?.trim()?.takeIf { value -> value.isNotEmpty() }
                        ?: filmRollEntity.orderUuid,
                    orderItemId = bindResponse.binding.orderItemId,
                    rollUuid = bindResponse.roll.rollUuid?.trim()?.takeIf { value -> value.isNotEmpty() }
                        ?: bindResponse.binding.rollUuid?.trim()?.takeIf { value -> value.isNotEmpty() }
                        ?: filmRollEntity.rollUuid,
                    orderRollIndex = bindResponse.binding.rollIndex
                )
            } catch (e: Exception) {
                Log.d(
                    "FilmRepository",
                    "ℹ️ [importOrderBySecret] bindRollCanonical 未执行或失败，回退为仅 verify-binding 落库: ${e.message}"
                )
                // A failed canonical bind does not stop the import; the order is still merged into
                // the unchanged entity.
                filmRollEntity
            }

            // 4. 更新 FilmRollEntity，合并订单信息
            updateFilmRollWithOrder(updatedEntity, orderDto)

            return orderDto
        } catch (e: Exception) {
            Log.e("FilmRepository", "Failed to import order", e)
            // Rethrown so callers see the failure. If the order fetch failed, nothing was written.
            throw e
        }
    }

    /** 移除该卷已拉取菲林格式目录的记录，之后会重新拉取。 */
    fun invalidateFrameFormatCatalogSliceCache(rollId: String) {
        val key = rollId.trim()
        if (key.isNotEmpty()) {
            fetchedFrameCatalogRollIds.remove(key)
        }
    }

    fun labsBrowseHasMore(): Boolean = labsBrowseHasMore

    suspend fun loadFilmModelsFirstPage(): Result<Unit> = runCatching {
        // A failed fetch is thrown before any browse state changes, so the cursor and hasMore keep
        // their old values.
        val page = fetchFilmModelsPage(limit = CATALOG_FIRST_PAGE_LIMIT).getOrThrow()
        mergeFilmModelsBrowsePage(page.items)
        filmModelsBrowseCursor = page.nextCursor
        // More pages are reported only when a cursor exists to fetch them.
        val nextHasMore = page.hasMore && page.nextCursor != null
        filmModelsBrowseHasMore = nextHasMore
    }

    suspend fun loadFilmModelsNextPage(): Result<Unit> = runCatching {
        // With no cursor this succeeds without doing anything.
        val cursor = filmModelsBrowseCursor ?: return@runCatching
        val page = fetchFilmModelsPage(cursor = cursor, limit = CATALOG_NEXT_PAGE_LIMIT).getOrThrow()
        mergeFilmModelsBrowsePage(page.items)
        filmModelsBrowseCursor = page.nextCursor
        val nextHasMore = page.hasMore && page.nextCursor != null
        filmModelsBrowseHasMore = nextHasMore
    }
}
