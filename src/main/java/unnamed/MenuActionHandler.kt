package unnamed

import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.compose.ui.platform.ComposeView
import androidx.media3.common.util.Consumer
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MediaSourceEventListener
import com.selrotec.NativeDevelopmentOrderActivity
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.CameraModelDto
import java.util.ArrayList
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext

/**
 * One class serves several callbacks; what first, second and third hold depends on the callback
 * invoked and, for a and onMenuItemClick, on kind.
 */
class MenuActionHandler(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Byte
) : wo, Consumer<Any?>, bu2, dm2 {
    override fun a(completer: vo): Any {
        val directExecutor = ah0.INSTANCE
        when (kind.toInt()) {
            0 -> {
                // kind 0: args are [CoroutineContext, start mode, block]
                val context = first as CoroutineContext
                val start = second as n90
                val function = third as Function2<Any?, Any?, Any?>
                val cancelListener = DispatchRunnable2(
                    17,
                    context[nf1.a] as of1?
                )
                // The cancel listener is registered only when completer.c is non-null; it runs on
                // the direct executor, so it fires on whichever thread signals.
                completer.c?.a(cancelListener, directExecutor)
                val newContext = m90.a(context)
                return tn.b(
                    newContext,
                    null,
                    start,
                    SuspendTaskLambda2(function, completer, null, 14),
                    1
                )
            }
            else -> {
                // kind 1: args are [Executor, label, block]; the block runs on the executor
                val executor = first as java.util.concurrent.Executor
                val string = second as String
                val function = third as Function0<Any?>
                // The same flag is shared by the cancel listener and the queued task, so a
                // cancellation that arrives before the task runs can be seen by it.
                val cancelled = AtomicBoolean(false)
                val cancelListener = FlagListener(cancelled, 0)
                completer.c?.a(cancelListener, directExecutor)
                executor.execute(FlagCheckingTask(cancelled, completer, function, 0))
                // The label is returned at once; the block's result reaches the caller only
                // through completer.
                return string
            }
        }
    }

    override fun accept(value: Any?) {
        val dispatcher = first as MediaSourceEventListener.EventDispatcher
        val id = second as MediaSource.MediaPeriodId
        val mediaLoadData = third as MediaLoadData
        MediaSourceEventListener.EventDispatcher.c(dispatcher, id, mediaLoadData, value as MediaSourceEventListener)
    }

    override fun onApplyWindowInsets(
        view: View,
        insets: e04
    ): e04 {
        val host = first as ComposeView
        val activity = second as NativeDevelopmentOrderActivity
        val padded = third as FrameLayout
        val i = NativeDevelopmentOrderActivity.DEFAULT_INDEX
        val insetsImpl = insets.a
        val hostInsets = insetsImpl.g(647)
        val top = hostInsets.b
        // systemTop is only logged; neither padding below depends on it.
        val systemTop = insetsImpl.g(519).b
        Log.d(
            "HazeInset",
            DrawableFactory.m(
                "DevelopmentOrder host-inset top=",
                top,
                systemTop,
                " systemBars=",
                " host="
            ).append(host.width).append("x").append(host.height).toString()
        )
        activity.topBar.applyTopPadding(top)
        // Only the bottom is padded here; the top inset goes to the top bar, so it is not applied
        // twice.
        padded.setPadding(0, 0, 0, hostInsets.d)
        return e04.b
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (kind.toInt()) {
            3 -> {
                val picker = first as CameraPickerView
                val dto = second as CameraModelDto
                val list = third as List<String>
                when (item.itemId) {
                    1057095936 -> {
                        // Move this camera to the front of the selection
                        picker.selectedIds = listOf(dto.id) + picker.selectedIds.filter { it != dto.id }
                        picker.rebuildSelectedList()
                        picker.refreshUi()
                        return true
                    }
                    1057095937 -> {
                        val hasRolls = picker.sourceModels.any {
                            // A null or blank id never matches a roll, so such a camera is deleted
                            // without the confirmation dialog.
                            val aliasId =
                                dto.id?.trim()?.takeIf { it.isNotEmpty() } ?: return@any false
                            it.cameraModelId?.trim() == aliasId
                        }
                        if (hasRolls) {
                            val context = picker.context
                            val dialog = SelrotecUtils4.l(context).f("删除相机")
                            dialog.a.f = "删除该相机会使所有已绑定该相机的胶卷失去相机数据"
                            dialog.d("取消", null)
                            dialog.e(
                                "删除",
                                DeleteConfirmListener(picker, dto, 0)
                            )
                            dialog.c()
                        } else {
                            picker.b(dto)
                        }
                        return true
                    }
                    else -> {
                        // Alias items use ids from 1057096192 up, one per list entry. With 3
                        // entries the ids are 1057096192 to 1057096194.
                        val emit = 1057096192 + list.size
                        val itemId = item.itemId
                        if (1057096192 <= itemId && itemId < emit) {
                            val newAlias =
                                list[item.itemId - 1057096192].trim().toString()
                            // An empty alias, or one not in CameraPickerView.c(dto), is ignored,
                            // but the click still counts as handled.
                            if (newAlias.isEmpty() || !CameraPickerView.c(
                                    dto
                                ).contains(newAlias)
                            ) {
                                return true
                            }
                            val iterable = picker.pickedItems
                            val arrayList = ArrayList<CameraEntry>(if (iterable is Collection<*>) iterable.size else 10)
                            for (entry in iterable) {
                                // Only entries whose trimmed c() equals dto.id get the new alias.
                                // All others are copied through unchanged.
                                val newEntry = if (entry.c()?.trim()
                                        ?.toString() == dto.id
                                ) {
                                    CameraEntry.a(
                                        entry,
                                        null,
                                        newAlias,
                                        null,
                                        5
                                    )
                                } else {
                                    entry
                                }
                                arrayList.add(newEntry)
                            }
                            picker.pickedItems = arrayList
                            picker.rebuildSelectedList()
                            picker.refreshUi()
                            return true
                        }
                        // Ids outside every known range return false, so the click is left to
                        // other handlers.
                        return false
                    }
                }
            }
            else -> {
                val homeList = first as HomeRollListView
                val cameraId = second as String
                val list = third as List<String>
                val stableCameraId = cameraId
                when (item.itemId) {
                    1 -> {
                        homeList.onPinHomeCamera(stableCameraId)
                        return true
                    }
                    2 -> {
                        // A null roll list counts as empty, so the camera is deleted at once.
                        val hasRolls = (homeList.rolls ?: emptyList<FilmRollEntity>()).any {
                            val aliasId =
                                stableCameraId.trim().toString().takeIf { it.isNotEmpty() } ?: return@any false
                            it.cameraModelId?.trim() == aliasId
                        }
                        if (hasRolls) {
                            val context = homeList.context
                            val dialog = SelrotecUtils4.l(context).f("删除相机")
                            dialog.a.f = "删除该相机会使所有已绑定该相机的胶卷失去相机数据"
                            dialog.d("取消", null)
                            dialog.e(
                                "删除",
                                DeleteConfirmListener(homeList, stableCameraId, 2)
                            )
                            dialog.c()
                        } else {
                            homeList.onDeleteHomeCamera(stableCameraId)
                        }
                        return true
                    }
                    else -> {
                        // Rename items use ids from 100 up, one per alias. With 2 aliases the ids
                        // are 100 and 101, mapping to list[0] and list[1].
                        val emit = list.size + 100
                        val itemId = item.itemId
                        if (100 <= itemId && itemId < emit) {
                            val newAlias = list[item.itemId - 100]
                            homeList.onRenameHomeCamera(stableCameraId, newAlias)
                            return true
                        }
                        // Unknown ids return false and are not consumed.
                        return false
                    }
                }
            }
        }
    }
}
