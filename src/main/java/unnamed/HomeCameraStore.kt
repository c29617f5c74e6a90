/*
 * Stores a per-user home-screen camera list in SharedPreferences as JSON, split into manually kept
 * entries, server-derived entries, a display order, a selected index, tombstones, pending
 * deletions and sync markers. Every key carries the ownerId() suffix, and many reads and writes
 * first call migrateLegacyPrefsIfNeeded so unscoped legacy keys are folded in before use.
 * getVisibleCameras is the central read: it merges manual and derived entries, hides tombstoned
 * manual ids and sorts by the stored order. setCameras, persistCameras, refreshCameras and
 * assignMissingCameraIds each build a new visible list and write it back through the manual,
 * derived and order keys. The selected index is a position in that visible list, so setCameras
 * remaps it by camera id.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.remote.subscription.UserInfo
import com.selrotec.data.remote.sync.HomeCameraTombstone
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken

import dagger.hilt.android.qualifiers.ApplicationContext

import java.time.Instant
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.UUID

import javax.inject.Inject

/**
 * Every stored value is a key in one private preferences file; session is read only to pick the
 * owner suffix for those keys.
 */
class HomeCameraStore @Inject constructor(
    @ApplicationContext context: Context,
    private val gson: Gson,
    private val session: UserAuthManager
) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("selrotec_home_cameras_prefs", Context.MODE_PRIVATE)

    /** 当前登录用户的 id；未登录时使用本机标识。 */
    fun ownerId(): String {
        // A missing user, or an id that is blank after trimming, makes the owner "local_device",
        // so signed-out data is kept under that suffix.
        val user = session.currentUser.value as UserInfo?
        return user?.id?.trim()?.takeIf { it.isNotEmpty() } ?: "local_device"
    }

    /** 把旧版未区分用户的存储迁移到当前用户名下。 */
    fun migrateLegacyPrefsIfNeeded(owner: String) {
        // The legacy keys are removed on the first pass, so every later call returns here at the
        // cost of two contains checks.
        if (!prefs.contains("selrotec_home_cameras") && !prefs.contains("selrotec_home_cameras_selected_index")) return
        val scopedKey = key(owner)
        // When the owner already has scoped data, the legacy copy is discarded rather than merged.
        if (prefs.getString(scopedKey, null) != null) {
            prefs.edit().remove("selrotec_home_cameras").remove("selrotec_home_cameras_selected_index").apply()
            return
        }
        // The legacy list is copied into the owner's combined key; the legacy selected index is
        // removed and not carried over.
        val legacy = prefs.getString("selrotec_home_cameras", null)
        val ed = prefs.edit()
            .remove("selrotec_home_cameras")
            .remove("selrotec_home_cameras_selected_index")
        if (legacy != null) ed.putString(scopedKey, legacy)
        ed.apply()
    }

    /**
     * 替换服务器下发的相机列表；选中项尽量按相机 id 保持；被剔除的选中项清空。
     */
    fun setCameras(list: List<CameraEntry>) {
        // The selected camera id is captured before anything is written, because the visible list
        // is rebuilt below and the old index would point at a different entry.
        val owner = ownerId()
        migrateLegacyPrefsIfNeeded(owner)
        val oldDisplay = getVisibleCameras()
        val currentIdx = getSelectedIndex()
        val keepId = if (currentIdx != null && currentIdx in oldDisplay.indices) trimToNull(oldDisplay[currentIdx].id) else null
        // This is checked before saveManualCameras can create the manual key, so it tells whether
        // this owner has ever had a separate manual list.
        val hadManualStored = prefs.contains(manualKey(owner))
        val legacy = prefs.getString(key(owner), null)?.let { parseCameraList(it) } ?: emptyList()
        // 只保留 id 非空且不重复的条目
        val serverIds = LinkedHashSet<String>()
        // Entries without a usable id are dropped, and so are later duplicates: for ids [A, " A ",
        // B] the second entry trims to A, add fails, and only A and B are kept.
        val serverVisible = list.filter { entry ->
            val id = entry.id?.trim()?.takeIf { it.isNotEmpty() }
            id != null && serverIds.add(id)
        }
        // On the first call with no manual key, entries from the old combined list whose id is
        // missing or not in the server set are kept as manual, and the sorted server ids are
        // recorded as the legacy-derived set.
        val reconcileOutcome = if (!hadManualStored) {
            // 旧版合并列表中不属于服务器列表的条目作为手动项保留
            val legacyManual = legacy.filter { entry ->
                val id = entry.id?.trim()?.takeIf { it.isNotEmpty() }
                id == null || id !in serverIds
            }
            CameraReconcileResult(legacyManual, serverVisible, serverIds.sorted())
        } else {
            CameraReconcileResult(null, serverVisible, null)
        }
        reconcileOutcome.newManual?.let { saveManualCameras(it) }
        val legacyDerived = reconcileOutcome.legacyDerivedIds
        if (legacyDerived != null) {
            prefs.edit().putString(legacyDerivedKey(ownerId()), gson.toJson(legacyDerived)).apply()
        }
        // The derived list is replaced wholesale by the filtered server list, with no merge
        // against what was stored before.
        prefs.edit().putString(derivedKey(ownerId()), gson.toJson(reconcileOutcome.newDerived)).apply()
        val display = getVisibleCameras()
        // The ids now visible go to the front of the stored order, and ids that are no longer
        // visible stay behind them.
        saveDisplayOrder(display)
        // Example: old visible [A, B, C] with index 1 keeps B; if the new display is [C, B] the
        // index becomes 1, and if B is gone it becomes null and the selection is cleared.
        val newIndex = keepId?.let { id ->
            display.indexOfFirst { trimToNull(it.id) == id }.takeIf { it >= 0 }
        }
        saveSelectedIndex(newIndex)
    }

    /** 加入相机并选中，返回其在展示列表中的位置。 */
    fun addAndSelectCamera(id: String?, name: String, cover: String?): Int? {
        // A null or blank id returns null without writing anything.
        val normalizedId = trimToNull(id) ?: return null
        val existing = getVisibleCameras().firstOrNull { trimToNull(it.id) == normalizedId }
        val derived = getDerivedCameras()
        // An entry that is already visible keeps its resolved name and cover, and the arguments
        // only fill gaps.
        val entryName = existing?.resolvedName(name.trim()) ?: name.trim()
        val entryCover = existing?.cover ?: cover
        // The camera is appended to the derived list and sent through setCameras, so it is stored
        // as a derived entry and the order and selection are rebuilt.
        setCameras(derived + CameraEntry(id = normalizedId, name = entryName, cover = entryCover))
        upsertManualCamera(normalizedId, name, cover)
        // The index is looked up again after the writes, because setCameras and upsertManualCamera
        // can both change the visible order.
        val index = getVisibleCameras().indexOfFirst { trimToNull(it.id) == normalizedId }.takeIf { it >= 0 }
        if (index != null) {
            saveSelectedIndex(index)
            return index
        }
        return null
    }

    /**
     * Returns without writing when the trimmed name is empty, the id is blank, or no visible entry
     * has this id.
     */
    fun upsertManualCamera(id: String, name: String, cover: String?) {
        val trimmedName = name.trim()
        if (trimmedName.isEmpty()) return
        val normalizedId = trimToNull(id) ?: return
        if (getVisibleCameras().none { trimToNull(it.id) == normalizedId }) return
        val display = getVisibleCameras()
        val existingIndex = display.indexOfFirst { trimToNull(it.id) == normalizedId }
        if (existingIndex >= 0) {
            val existing = display[existingIndex]
            // A null cover keeps the existing one, and persistCameras runs only when the cover
            // actually changes.
            val nextCover = cover ?: existing.cover
            if (existing.cover != nextCover) {
                val next = display.toMutableList()
                next[existingIndex] = existing.copy(cover = nextCover)
                persistCameras(next)
            }
        } else {
            persistCameras(display + CameraEntry(id = normalizedId, name = trimmedName, cover = cover))
        }
    }

    /**
     * 返回展示侧顺序（与 [getVisibleCameras] 对齐）。
     */
    fun getDisplayOrder(): List<String> {
        val owner = ownerId()
        migrateLegacyPrefsIfNeeded(owner)
        // With no stored order, one is built from the manual ids followed by the derived ids,
        // de-duplicated, and saved so that later calls read the same sequence.
        val order = prefs.getString(orderKey(owner), null)?.let { parseStringList(it) }
            ?: normalizeIds((getManualCameras() + getDerivedCameras()).mapNotNull { it.id }).also { saveOrder(it) }
        // The first non-empty order seeds the last-pushed order, so a fresh store does not count
        // its initial order as a local change.
        if (order.isNotEmpty() && getLastPushedOrder().isEmpty()) {
            saveLastPushedOrder(order)
        }
        return order
    }

    /**
     * 合并手动管理与后端动态、排除已墓碑删除项后，按 order 数组排序展示。
     */
    fun getVisibleCameras(): List<CameraEntry> {
        migrateLegacyPrefsIfNeeded(ownerId())
        val manual = getManualCameras()
        val derived = getDerivedCameras()
        val tombstoned = SharedUtils.activeTombstoneIds(getTombstones())
        val displayOrder = getDisplayOrder()
        // Tombstones filter only manual entries; derived entries stay visible whatever their
        // tombstone state.
        val liveManual = manual.filter { entry ->
            val id = SharedUtils.normalizeId(entry.id)
            id == null || id !in tombstoned
        }
        val withIds = (liveManual + derived).filter { SharedUtils.normalizeId(it.id) != null }
        // putIfAbsent keeps the first entry for each id, and manual entries come before derived
        // ones, so a manual entry hides a derived entry with the same id.
        val byId = LinkedHashMap<String, CameraEntry>()
        for (entry in withIds) {
            SharedUtils.normalizeId(entry.id)?.let { byId.putIfAbsent(it, entry) }
        }
        val ordered = ArrayList<CameraEntry>()
        val placed = LinkedHashSet<String>()
        // Example: manual [A, X without id], derived [B, A2 with id A], order [B] gives B from the
        // order, then A, skips B and A2 as already placed, and ends with X: [B, A, X].
        for (id in displayOrder.mapNotNull { SharedUtils.normalizeId(it) }) {
            val entry = byId[id]
            if (entry != null && placed.add(id)) ordered += entry
        }
        for (entry in withIds) {
            val id = SharedUtils.normalizeId(entry.id)
            if (id != null && !placed.add(id)) continue
            ordered += entry
        }
        // 没有 id 的手动项排在最后
        return ordered + liveManual.filter { SharedUtils.normalizeId(it.id) == null }
    }

    /** 后端下发的相机列表。 */
    fun getDerivedCameras(): List<CameraEntry> {
        val owner = ownerId()
        migrateLegacyPrefsIfNeeded(owner)
        return prefs.getString(derivedKey(owner), null)?.let { parseCameraList(it) } ?: emptyList()
    }

    /** 最后一次上传的顺序。 */
    fun getLastPushedOrder(): List<String> {
        val owner = ownerId()
        migrateLegacyPrefsIfNeeded(owner)
        return prefs.getString(lastPushedOrderKey(owner), null)?.let { parseStringList(it) } ?: emptyList()
    }

    fun getLegacyDerivedIds(): List<String> {
        // A missing key or JSON that does not parse both give an empty list.
        val raw = prefs.getString(legacyDerivedKey(ownerId()), null) ?: return emptyList()
        return try {
            gson.fromJson<List<String>?>(raw, object : TypeToken<List<String>>() {}.type) ?: emptyList()
        } catch (_: Exception) {
            emptyList()
        }
    }

    fun getManualCameras(): List<CameraEntry> {
        val owner = ownerId()
        migrateLegacyPrefsIfNeeded(owner)
        // When the manual key exists it wins even if it holds an empty list; otherwise the owner's
        // old combined list stands in for it.
        prefs.getString(manualKey(owner), null)?.let { return parseCameraList(it) }
        return prefs.getString(key(owner), null)?.let { parseCameraList(it) } ?: emptyList()
    }

    fun getSelectedIndex(): Int? {
        val owner = ownerId()
        migrateLegacyPrefsIfNeeded(owner)
        val key = selectedIndexKey(owner)
        if (!prefs.contains(key)) return null
        // The -1 default and any negative stored value are both reported as no selection.
        val raw = prefs.getInt(key, -1)
        return raw.takeIf { it >= 0 }
    }

    fun getTombstones(): List<HomeCameraTombstone> {
        val owner = ownerId()
        val stored = prefs.getString(tombstoneKey(owner), null)
        val base = if (stored != null) {
            runCatching {
                gson.fromJson<List<HomeCameraTombstone>?>(
                    stored,
                    object : TypeToken<List<HomeCameraTombstone>>() {}.type
                ) ?: emptyList()
            }.getOrElse { emptyList() }
        } else {
            emptyList()
        }

        // Pending deletions that have no tombstone with the same deletionId are turned into
        // tombstones here.
        val knownDeletionIds = base.map { it.deletionId }.toSet()
        val pending = getPendingDeletions()
            .filterValues { it !in knownDeletionIds }
        if (pending.isEmpty()) return base

        // New tombstones are stamped with the current time and written back, so the next call
        // finds their deletionIds in base and does not create them again.
        val pendingTombstones = pending.map { (cameraId, deletionId) ->
            HomeCameraTombstone(cameraId, deletionId, Instant.now().toString())
        }
        val merged = base + pendingTombstones
        prefs.edit().putString(tombstoneKey(owner), gson.toJson(merged)).apply()
        return merged
    }

    fun getPendingDeletions(): Map<String, String> {
        val key = pendingDeletionsKey(ownerId())
        // A missing key or unparseable JSON gives an empty map keyed by camera id, with deletion
        // ids as values.
        val stored = prefs.getString(key, null) ?: return emptyMap()
        return runCatching {
            gson.fromJson<Map<String, String>?>(
                stored,
                object : TypeToken<Map<String, String>>() {}.type
            ) ?: emptyMap()
        }.getOrElse { emptyMap() }
    }

    fun saveSelectedIndex(index: Int?) {
        val owner = ownerId()
        migrateLegacyPrefsIfNeeded(owner)
        val ed = prefs.edit()
        // Passing null removes the key, which getSelectedIndex then reports as null.
        if (index == null) ed.remove(selectedIndexKey(owner)) else ed.putInt(selectedIndexKey(owner), index)
        ed.apply()
    }

    fun saveSyncMarkers(fingerprint: String?, serverUpdatedAt: String?) {
        val owner = ownerId()
        prefs.edit().apply {
            // A null fingerprint clears the stored one; the server timestamp is cleared when it is
            // null or empty.
            if (fingerprint == null) remove(lastPushedFingerprintKey(owner)) else putString(
                lastPushedFingerprintKey(owner),
                fingerprint
            )
            if (serverUpdatedAt.isNullOrEmpty()) remove(lastServerUpdatedAtKey(owner)) else putString(
                lastServerUpdatedAtKey(owner),
                serverUpdatedAt
            )
        }.apply()
    }

    /** The fingerprint and the server's updatedAt that [saveSyncMarkers] stored at the last sync. */
    fun getLastPushedFingerprint(): String? = prefs.getString(lastPushedFingerprintKey(ownerId()), null)

    fun getLastServerUpdatedAt(): String? = prefs.getString(lastServerUpdatedAtKey(ownerId()), null)

    /** Replaces the stored tombstones with those of a synced payload. */
    fun saveTombstones(tombstones: List<HomeCameraTombstone>) {
        prefs.edit().putString(tombstoneKey(ownerId()), gson.toJson(tombstones)).apply()
    }

    fun refreshCameras(freshList: List<CameraModelDto>): Boolean {
        val currentDisplay = getVisibleCameras()
        // Nothing is written and false is returned when either the current or the fresh list is
        // empty.
        if (currentDisplay.isEmpty() || freshList.isEmpty()) return false

        val freshIdx = SelrotecHelpers2.KIND_THREE.cameraIndexFor(freshList)

        val newDisplay = ArrayList<CameraEntry>()
        val seenIds = LinkedHashSet<String>()
        for (entry in currentDisplay) {
            val idNorm = trimToNull(entry.id)
            // Fresh cameras are matched by the trimmed entry id; an entry without an id never
            // matches.
            val freshCamera = idNorm?.let { freshIdx.byId[it] }

            if (freshCamera == null) {
                // 查不到对应相机时保留规范化后的原条目，按 id 去重，无 id 时需有名称。
                val cleaned = entry.normalized() ?: continue
                val cleanedId = trimToNull(cleaned.id)
                if (if (cleanedId != null) !seenIds.add(cleanedId) else cleaned.resolvedName("").isEmpty()) continue
                newDisplay += cleaned
                continue
            }

            // A matched camera whose trimmed type equals this literal is left out of the new list,
            // and persistCameras below then treats it as removed.
            if (freshCamera.cameraType?.trim() == "一次性相机") continue

            // The name is picked in this order: the option matching the entry's current name, then
            // the first listed option, then the trimmed display name.
            val displayName = freshCamera.displayNameOption(entry.resolvedName(""))
                ?: freshCamera.displayNameOptions.firstOrNull()
                ?: freshCamera.displayName.trim()
            val id = trimToNull(freshCamera.id)
            if (id == null || displayName.isEmpty() || !seenIds.add(id)) continue
            // The fresh cover URL wins, and the entry's old cover is the fallback.
            val cover = trimToNull(freshCamera.coverUrl) ?: trimToNull(entry.cover)
            newDisplay += CameraEntry(id = id, name = displayName, cover = cover)
        }

        // List equality compares entries in order, so an unchanged refresh writes nothing and
        // returns false.
        if (newDisplay == currentDisplay) return false
        persistCameras(newDisplay)
        return true
    }

    fun saveOrder(order: List<String>) {
        val owner = ownerId()
        migrateLegacyPrefsIfNeeded(owner)
        // Ids are trimmed and de-duplicated before they are saved.
        prefs.edit().putString(orderKey(owner), gson.toJson(normalizeIds(order))).apply()
    }

    fun saveLastPushedOrder(order: List<String>) {
        val owner = ownerId()
        migrateLegacyPrefsIfNeeded(owner)
        prefs.edit().putString(lastPushedOrderKey(owner), gson.toJson(normalizeIds(order))).apply()
    }

    /** 把给定列表的 id 排在保存顺序的最前面，其余保持原顺序。 */
    fun saveDisplayOrder(cameras: List<CameraEntry>) {
        // Example: stored order [A, B, C] and cameras [C, A] give [C, A, B].
        val ids = cameras.mapNotNull { trimToNull(it.id) }
        val idSet = ids.toSet()
        val rest = getDisplayOrder().filter { it !in idSet }
        saveOrder(ids + rest)
    }

    fun saveManualCameras(cameras: List<CameraEntry>) {
        prefs.edit().putString(manualKey(ownerId()), gson.toJson(cameras)).apply()
    }

    fun assignMissingCameraIds(modelMap: CameraModelMap) {
        val visible = getVisibleCameras()
        if (visible.isEmpty()) return
        // seen starts with the visible ids, so a matched model id that is already in use is not
        // assigned a second time.
        val seen = visible.mapNotNull { trimToNull(it.id) }.toMutableSet()
        var changed = false
        val nextAssigned = LinkedHashSet<String>() // 新补上的 id，保存时保留在手动列表中
        val updated = visible.map { entry ->
            if (trimToNull(entry.id) != null) return@map entry
            // Only entries without an id are matched, by resolved name, against modelMap.
            val matched = SelrotecHelpers2.findCameraModel(entry.resolvedName(""), modelMap)
            val id = matched?.id?.trim()?.takeIf(String::isNotEmpty)
            if (id == null || !seen.add(id)) return@map entry
            nextAssigned += id
            changed = true
            entry.copy(id = id)
        }
        // Newly assigned ids are passed as savedDisplayIds so they are kept in the manual list
        // even though they were not manual ids before.
        if (changed) persistCameras(updated, savedDisplayIds = nextAssigned)
    }

    /**
     * 保存新的展示列表：更新后端列表中的对应条目，并按需同步手动列表、待删除记录和顺序。
     */
    fun persistCameras(
        list: List<CameraEntry>,
        saveDeletions: Boolean = true,
        includeOrphanRecovery: Boolean = false,
        savedDisplayIds: Set<String> = emptySet()
    ) {
        val owner = ownerId()
        migrateLegacyPrefsIfNeeded(owner)
        val manual = getManualCameras()
        val derived = getDerivedCameras()
        // The visible ids are read before anything is written, so reAddedIds below means ids in
        // the new list that were hidden or absent until now.
        val visibleIds = getVisibleCameras().mapNotNull { trimToNull(it.id) }.toSet()
        val tombstoned = SharedUtils.activeTombstoneIds(getTombstones())
        val hadManualStored = prefs.contains(manualKey(owner))
        val newIds = list.mapNotNull { SharedUtils.normalizeId(it.id) }.toSet()
        val manualIds = manual.mapNotNull { SharedUtils.normalizeId(it.id) }.toSet()
        val reAddedIds = if (includeOrphanRecovery) newIds subtract visibleIds else emptySet()
        // keepIds are the ids allowed in the manual list: current manual ids, recovered ids and
        // ids the caller asked to keep.
        val keepIds = manualIds + reAddedIds + savedDisplayIds
        // 从手动列表中移除且尚未记入墓碑的 id 生成新的待删除记录
        val newDeletions = if (saveDeletions) {
            (manualIds subtract newIds subtract tombstoned).associateWith { UUID.randomUUID().toString() }
        } else {
            emptyMap()
        }
        // The manual list is rewritten only when it already exists, and it keeps list entries
        // without an id or with an id in keepIds, so derived-only ids are not copied into it.
        val nextManual = if (saveDeletions && hadManualStored) {
            list.filter { entry ->
                val id = SharedUtils.normalizeId(entry.id)
                id == null || id in keepIds
            }
        } else {
            null
        }
        val listById = list.mapNotNull { entry -> SharedUtils.normalizeId(entry.id)?.let { it to entry } }.toMap()
        // Derived entries take the list entry with the same id. Derived entries missing from list
        // are dropped, so a camera removed from the display goes from here too.
        val nextDerived = derived.mapNotNull { entry -> SharedUtils.normalizeId(entry.id)?.let { listById[it] } }
        val derivedIds = derived.mapNotNull { SharedUtils.normalizeId(it.id) }.toSet()
        // The order keeps ids that are derived, or kept and not tombstoned; entries without an id
        // pass but add nothing to the order.
        val nextOrder = list.filter { entry ->
            val id = SharedUtils.normalizeId(entry.id)
            id == null || id in derivedIds || (id in keepIds && id !in tombstoned)
        }
        if (saveDeletions) {
            // getTombstones is called again here, so any tombstones it has just created from
            // pending deletions are included before restored is set.
            if (includeOrphanRecovery && reAddedIds.isNotEmpty()) {
                // 重新加入的相机：恢复墓碑并撤销待删除记录
                val restored = getTombstones().map { tombstone ->
                    if (tombstone.cameraId in reAddedIds && !tombstone.restored) tombstone.copy(restored = true) else tombstone
                }
                prefs.edit().putString(tombstoneKey(ownerId()), gson.toJson(restored)).apply()
                // Pending deletions for recovered ids are dropped before new deletions are merged
                // in below.
                val remaining = getPendingDeletions().filterKeys { it !in reAddedIds }
                prefs.edit().putString(pendingDeletionsKey(ownerId()), gson.toJson(remaining)).apply()
            }
            if (newDeletions.isNotEmpty()) {
                prefs.edit()
                    .putString(pendingDeletionsKey(ownerId()), gson.toJson(getPendingDeletions() + newDeletions))
                    .apply()
            }
            nextManual?.let { saveManualCameras(it) }
            saveDisplayOrder(nextOrder)
        }
        // The derived list is written even when saveDeletions is false, which then leaves the
        // manual list, deletions and order untouched.
        prefs.edit().putString(derivedKey(ownerId()), gson.toJson(nextDerived)).apply()
    }

    fun parseCameraList(raw: String): List<CameraEntry> {
        // Non-object array elements are skipped, and any parse failure, including input that is
        // not an array, gives an empty list for the whole string.
        return runCatching {
            JsonParser.parseString(raw).asJsonArray.mapNotNull { element ->
                element.takeIf(JsonElement::isJsonObject)?.asJsonObject?.let { parseCameraEntry(it) }
            }
        }.getOrElse { emptyList() }
    }

    fun parseCameraEntry(obj: JsonObject): CameraEntry? {
        // Any of these keys marks the newer format, which Gson maps straight onto CameraEntry.
        val isNormalizedKeys =
            obj.has("cameraId") || obj.has("displayName") || obj.has("coverUrl")
        if (isNormalizedKeys) {
            return gson.fromJson(obj, CameraEntry::class.java).normalized()
        }
        // 旧格式使用 a/b/c 字段，b 可能是封面地址
        val id = obj.getNonBlankString("a")
        val name = obj.getNonBlankString("b")
        val cover = obj.getNonBlankString("c")
        return when {
            cover != null -> CameraEntry(id = id, name = name.orEmpty(), cover = cover)
            name != null && (
                name.startsWith("http://") ||
                    name.startsWith("https://") ||
                    name.contains("/api/")
                ) -> CameraEntry(id = null, name = id.orEmpty(), cover = name)
            name != null -> CameraEntry(id = id, name = name, cover = null)
            id != null -> CameraEntry(id = null, name = id, cover = null)
            else -> null
        }?.normalized()
    }

    companion object {
        /**
         * Returns null for null, empty or whitespace-only input, otherwise the trimmed string.
         */
        fun trimToNull(value: String?): String? = value?.trim()?.takeIf { it.isNotEmpty() }

        /** 去空白、去空值并按首次出现去重。 */
        fun normalizeIds(ids: List<String>): List<String> = ids.mapNotNull { trimToNull(it) }.distinct()

        /**
         * A missing key, JSON null, or a value that trims to empty gives null; an object value
         * makes asString throw to the caller.
         */
        fun JsonObject.getNonBlankString(key: String): String? =
            get(key)
                ?.takeUnless(JsonElement::isJsonNull)
                ?.asString
                ?.trim()
                ?.takeIf(String::isNotEmpty)

        fun parseStringList(raw: String): List<String>? {
            return runCatching {
                val element = JsonParser.parseString(raw)
                // Input that is not an array returns null, which the callers treat like a missing
                // key; array items that are not primitives are skipped.
                if (!element.isJsonArray) return null
                normalizeIds(element.asJsonArray.mapNotNull { item ->
                    item.takeIf { it.isJsonPrimitive }?.asString
                })
            }.getOrNull()
        }

        /**
         * Each owner's data sits under its own suffix, so switching users reads a separate set of
         * keys in the same file.
         */
        private fun key(owner: String) = "selrotec_home_cameras_$owner"
        private fun manualKey(owner: String) = "selrotec_home_cameras_manual_$owner"
        private fun derivedKey(owner: String) = "selrotec_home_cameras_derived_$owner"
        private fun legacyDerivedKey(owner: String) = "selrotec_home_cameras_legacy_derived_ids_$owner"
        private fun orderKey(owner: String) = "selrotec_home_cameras_order_$owner"
        private fun lastPushedOrderKey(owner: String) = "selrotec_home_cameras_last_pushed_order_$owner"
        private fun selectedIndexKey(owner: String) = "selrotec_home_cameras_selected_index_$owner"
        private fun lastPushedFingerprintKey(owner: String) = "selrotec_home_cameras_last_pushed_fingerprint_$owner"
        private fun lastServerUpdatedAtKey(owner: String) = "selrotec_home_cameras_last_server_updated_at_$owner"
        private fun tombstoneKey(owner: String) = "selrotec_home_cameras_tombstones_$owner"
        private fun pendingDeletionsKey(owner: String) = "selrotec_home_cameras_pending_deletions_$owner"
    }
}
