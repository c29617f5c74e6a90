/*
 * Runs one of three suspend actions picked by tag, reading inputs from the untyped slots f0 to f5,
 * whose meaning changes with the tag. Tag 0 writes a camera id into a state, tag 1 acts on
 * navigation entries and an open-addressing table, and any other tag returns a Triple built from
 * SyncEngine calls. Each branch casts its slots to fixed types, so a caller must fill them to
 * match or the cast throws.
 */
package unnamed

import androidx.compose.animation.core.Transition
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.ComposeNavigator
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.local.entity.PhotoUploadTask
import com.selrotec.data.model.CameraModelDto

/**
 * 按 tag 分派的单次状态处理（tag + Any? slot）：
 * 0 恢复详情页所选相机；1 转场结束后完成可见条目并清理条目表；2 汇总上传任务对应的胶卷与名称。
 * f0..f5：按分支使用对应槽位。
 */
@Suppress("UNCHECKED_CAST")
internal class UploadStateUpdater(
    private val tag: Byte,
    private val f0: Any?, // 0: 路由名 / 1: Transition / 2: 上传任务列表
    private val f1: Any?, // 0: 胶卷 id / 1: SettingsRedirectGuard / 2: 字符串参数
    private val f2: Any?, // 0: 所选相机 id 状态 / 1: 当前条目 / 2: SyncEngine
    private val f3: Any?, // 0: 相机型号列表状态 / 1: 条目表 / 2: 胶卷列表
    private val f4: Any?, // 0: 胶卷列表状态 / 1: 可见条目状态 / 2: SyncProgressRecomputeBundle
    private val f5: Any?, // 0: FilmRollViewModel / 1: 导航器 / 2: 列表参数
) {
    suspend fun run(): Any? = when (tag) {
        0.toByte() -> {
            // effect: restore detail selected camera
            val entry = f0 as String
            val route = f1 as String?
            val session = f2 as MutableState<String?>

            // The selected camera is left untouched unless the entry is "detail", the route is
            // non-blank and a roll with that id is found; a found roll with no matching camera
            // sets the value to null.
            if (entry == "detail" && route != null && route.isNotBlank()) {
                val rolls = (f4 as State<List<FilmRollEntity>?>).value
                val roll = rolls?.firstOrNull { it.id == route }
                if (roll != null) {
                    val viewModel = f5 as FilmRollViewModel
                    val pickerCameras = (f3 as MutableState<List<CameraModelDto>>).value
                    session.value = viewModel.findCameraModel(roll, pickerCameras)?.id
                }
            }
            Unit
        }
        1.toByte() -> {
            // 转场结束：完成可见条目的转场，并移除与目标条目不一致的表项
            val s = f0 as Transition<Any?>
            // Nothing happens until the transition has settled, with its current state equal to
            // its target.
            if (s.currentState == s.targetState) {
                val activeEntry = (f1 as SettingsRedirectGuard).currentBackStack.value.lastOrNull()
                // This proceeds when the back stack is empty or the settled target is the entry
                // held in f2.
                if (activeEntry == null || s.targetState == (f2 as NavBackStackEntry)) {
                    val visibleEntries = (f4 as State<List<NavBackStackEntry>>).value
                    val navigator = f5 as ComposeNavigator
                    for (visibleEntry in visibleEntries) {
                        navigator.onTransitionComplete(visibleEntry)
                    }

                    // 按 8 槽一组扫描开放寻址表的元数据，逐个删除键不等于目标条目 id 的槽位
                    val entryValues = f3 as QuadCheckReportBundle
                    val metadata = entryValues.metadata
                    // Groups 0 to size-2 are scanned, so a metadata array with fewer than two
                    // words visits no slots.
                    val lastGroup = metadata.size - 2
                    if (lastGroup >= 0) {
                        var group = 0
                        while (true) {
                            var bits = metadata[group]
                            // The masked value differs from the all-high-bits mask only when some
                            // byte in this word has its high bit clear, that is, when the group
                            // holds at least one full slot.
                            if ((bits.inv() shl 7) and bits and -0x7f7f7f7f7f7f7f80L != -0x7f7f7f7f7f7f7f80L) {
                                // For example, a group before lastGroup gives a negative
                                // difference, and its inverse shifted right by 31 is 0, so all 8
                                // slots are scanned. The last group gives 0, then -1, which yields
                                // 1, so only 7 slots are scanned there.
                                val count = 8 - ((group - lastGroup).inv() ushr 31)
                                for (slot in 0 until count) {
                                    // A control byte below 128 marks a full slot; other bytes are
                                    // skipped.
                                    if ((bits and 0xffL) < 128L) {
                                        val index = (group shl 3) + slot
                                        val key = entryValues.keys[index]
                                        // Any key that differs from the settled target's id is
                                        // removed, and only the entry matching that id is kept.
                                        if (key as String? != (s.targetState as NavBackStackEntry).id) {
                                            entryValues.size--
                                            val words = entryValues.metadata
                                            val capacity = entryValues.capacity
                                            val wordIndex = index shr 3
                                            val shift = (index and 7) shl 3
                                            // The slot's control byte is replaced with 254, while
                                            // the other seven bytes of the word are kept.
                                            words[wordIndex] = (words[wordIndex] and (255L shl shift).inv()) or (254L shl shift)
                                            // This mirrors the word into the trailing copy. With
                                            // capacity 15 and index 3, ((3-7) and 15) + 7 = 19,
                                            // and 19 shr 3 = 2, so word 0 is copied into word 2.
                                            // For index 10 the result is 10, so word 1 is
                                            // rewritten in place.
                                            words[(((index - 7) and capacity) + (capacity and 7)) shr 3] = words[wordIndex]
                                            entryValues.keys[index] = null
                                        }
                                    }
                                    bits = bits shr 8
                                }
                                // A count below 8 means the last group was just scanned.
                                if (count != 8) {
                                    break
                                }
                            }
                            if (group == lastGroup) {
                                break
                            }
                            group++
                        }
                    }
                }
            }
            Unit
        }
        else -> {
            val pendingTasks = f0 as List<PhotoUploadTask>
            val pendingPhotoIds = pendingTasks.map { it.photoId }.toSet()

            val engine = f2 as SyncEngine
            val rollSummaries = engine.buildRollSummaries(f1 as String, f3 as List<FilmRollEntity>, f5 as List<*>)
            val bundle = f4 as SyncProgressRecomputeBundle
            val pendingRolls = engine.buildPendingRolls(
                f3 as List<FilmRollEntity>, f1 as String, pendingPhotoIds, f5 as List<*>,
                bundle.quota, engine.settings, bundle.canIndexSync
            )

            val rollEntities = (f3 as List<FilmRollEntity>).associateBy { it.id }
            // Each distinct roll id from the tasks gets one name, and ids not found in the f3 list
            // fall back to the fixed placeholder.
            val rollDisplayNames = pendingTasks.map { it.filmRollId }
                .distinct()
                .associateWith { rollId ->
                    rollEntities[rollId]?.let { roll ->
                        SelrotecUtils.resolveRollDisplayName(roll, f5 as List<com.selrotec.data.model.FilmModel>)
                    } ?: "未命名胶卷"
                }
                .toMutableMap()

            // Because putIfAbsent is used, names resolved from tasks win, and the summaries only
            // add rolls that have no pending task.
            rollSummaries.forEach { partial ->
                rollDisplayNames.putIfAbsent(partial.filmRollId, partial.rollName)
            }

            // The map is returned as a read-only copy.
            Triple(rollSummaries, pendingRolls, rollDisplayNames.toMap())
        }
    }
}
