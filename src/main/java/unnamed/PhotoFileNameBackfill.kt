/*
 * Runs a one-time repair that replaces UUID-shaped photo file names in each film roll's serialized
 * photo list with a readable name. runBackfill checks a preference flag, gets the DAO and Gson
 * through a Hilt entry point, and calls backfillRolls, setting the flag only if that call returns
 * without throwing. backfillRolls parses each roll's JSON, rewrites the matching photos, then
 * writes the roll back and asks SyncEngine to sync it. A roll with no renamed photo is neither
 * rewritten nor synced.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import com.selrotec.data.local.dao.FilmRollDao
import com.selrotec.data.model.Photo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.EntryPointAccessors

/**
 * 一次性回填 photos_json 里 UUID 形式的 fileName。
 *
 * 触发条件：
 * - fileName 是 UUID 形式（isUuid 命中）
 * - assetIdentifier 以 copy: 开头（不是 halfsplit，copy: 之后不以 return- 开头，photo id 不含 return-）
 *
 * 优先级：
 * 1. fingerprintDisplayName —— 空 / UUID 表示不可用
 * 2. SAF query 一次 displayName —— 把真文件名查回来
 * 3. 都失败 → 跳过本张（保留 UUID 状态）
 *
 * 一次性标记：SharedPreferences `photo_file_name_backfill` 里的 `done_v1` —— 完成后下次冷启动直接跳过。
 * 每个 roll 改动后一次 insert 写回，再 syncFilmRoll。
 */
internal object PhotoFileNameBackfill {

    private const val TAG = "PhotoFileNameBackfill"
    private const val SP_NAME = "photo_file_name_backfill"
    private const val KEY_DONE = "done_v1"

    /**
     * Counters from one pass; affectedRolls is the number of rolls with at least one renamed
     * photo, which are the rolls written back and synced.
     */
    data class ResolutionResult(
        val candidates: Int,     // assetIdentifier 为 copy: 且 fileName 为 UUID 形式的照片总数
        val renamed: Int,        // 实际改成真名字（fingerprintDisplayName 命中 + query 查回）
        val unresolved: Int,     // 真名字也拿不到，跳过
        val affectedRolls: Int
    )

    /** 失败只记日志，不打 done 标记（下次冷启动重试）。 */
    suspend fun runBackfill(context: Context, syncEngine: SyncEngine): ResolutionResult? {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        /**
         * Null is returned both when the backfill already finished and when it fails, so a caller
         * cannot tell these cases apart from the result.
         */
        if (sp.getBoolean(KEY_DONE, false)) return null

        val ep = EntryPointAccessors.fromApplication(
            context.applicationContext,
            BackfillEntryPoint::class.java
        )
        val result = try {
            backfillRolls(context, ep.filmRollDao(), syncEngine, ep.gson())
        } catch (e: Exception) {
            // backfill 失败：不打 done 标记，下次冷启动继续尝试。
            Log.w(TAG, "backfill failed, will retry on next cold start", e)
            return null
        }

        /**
         * The flag is set even when unresolved > 0, so photos left unresolved are not retried on
         * later starts.
         */
        sp.edit().putBoolean(KEY_DONE, true).apply()
        Log.i(TAG, "done candidates=${result.candidates} renamed=${result.renamed} unresolved=${result.unresolved} rolls=${result.affectedRolls}")
        return result
    }

    /**
     * 直接执行修复，不看 done 标记。
     */
    suspend fun backfillRolls(
        context: Context,
        filmRollDao: FilmRollDao,
        syncEngine: SyncEngine,
        gson: Gson
    ): ResolutionResult {
        // The TypeToken keeps the generic List<Photo> type, so Gson builds Photo objects rather
        // than maps.
        val photoListType = object : TypeToken<List<Photo>>() {}.type

        var candidates = 0
        var renamed = 0
        var unresolved = 0
        var affectedRolls = 0

        // Rolls are processed one by one and each is written back on its own, so an exception
        // partway through leaves earlier rolls already updated.
        val rolls = filmRollDao.getAllFilmRollsOnce()
        for (rollEntity in rolls) {
            val photos: List<Photo> = try {
                // A roll whose JSON cannot be parsed is skipped without being counted; a null
                // parse result becomes an empty list and is skipped below.
                gson.fromJson<List<Photo>>(rollEntity.photosJson, photoListType) ?: emptyList()
            } catch (e: Exception) {
                Log.w(TAG, "parse failed rollId=${rollEntity.id.take(8)}", e)
                continue
            }
            if (photos.isEmpty()) continue

            var rollRenamed = 0
            val updated = photos.map { photo ->
                val aid = photo.assetIdentifier?.trim().orEmpty()
                val isTarget = !aid.startsWith("halfsplit:") &&
                    aid.startsWith("copy:") &&
                    !aid.drop("copy:".length).startsWith("return-") &&
                    // 跳过 id 含 return- 的照片
                    !photo.id.contains("return-") &&
                    // 触发条件：fileName 是 UUID 形式
                    AppUtils.isUuid(photo.fileName)
                if (!isTarget) return@map photo
                // Every qualifying photo ends as either renamed or unresolved, so candidates =
                // renamed + unresolved.
                candidates++
                val resolved: String? = when {
                    // 1. fingerprintDisplayName 已是真名字 → 直接用
                    photo.fingerprintDisplayName?.trim().orEmpty().let { fp ->
                        fp.isNotEmpty() && !AppUtils.isUuid(fp)
                    } -> photo.fingerprintDisplayName!!.trim()
                    // 2. 否则 query SAF 一次拿 displayName
                    else -> {
                        val uriStr = aid.substringAfter("copy:").trim()
                        if (!uriStr.startsWith("content://") && !uriStr.startsWith("file://")) null
                        else {
                            val uri: Uri? = try { Uri.parse(uriStr) } catch (_: Exception) { null }
                            uri?.let {
                                try {
                                    context.contentResolver.query(
                                        it,
                                        arrayOf(OpenableColumns.DISPLAY_NAME),
                                        null, null, null
                                    )?.use { cursor ->
                                        val nameIdx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                                        // Only the first row is read; a missing column or an empty
                                        // cursor gives null.
                                        if (nameIdx >= 0 && cursor.moveToFirst()) {
                                            cursor.getString(nameIdx)
                                        } else null
                                    }
                                } catch (e: Exception) {
                                    // Any query exception is logged by class name only and counts
                                    // as unresolved.
                                    Log.d(TAG, "query display name failed uri=$it: ${e.javaClass.simpleName}")
                                    null
                                }
                            }?.takeIf { it.isNotBlank() && !AppUtils.isUuid(it) }
                        }
                    }
                }
                // Names taken from the fingerprint and names found by the query both count as
                // renamed; the returned copy takes the photo's place in the mapped list.
                if (resolved != null) {
                    renamed++
                    rollRenamed++
                    Log.d(TAG, "renamed photoId=${photo.id.take(8)} ${photo.fileName} -> $resolved")
                    photo.copy(fileName = resolved)
                } else {
                    unresolved++
                    photo
                }
            }

            if (rollRenamed > 0) {
                affectedRolls++
                val newJson = gson.toJson(updated)
                // 一次 batch 更新后再 syncFilmRoll
                filmRollDao.insertFilmRoll(rollEntity.copy(photosJson = newJson))
                // The sync runs after the insert so it works from the rewritten roll; an exception
                // here propagates to runBackfill and leaves the done flag unset.
                syncEngine.syncFilmRoll(rollEntity.id)
            }
        }

        return ResolutionResult(candidates, renamed, unresolved, affectedRolls)
    }
}
