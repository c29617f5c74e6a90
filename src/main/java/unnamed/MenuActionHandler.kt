/*
 * Routes several library callbacks through one object that holds three untyped slots and a kind
 * byte, and each callback casts those slots to the types it needs, so the order the constructor
 * receives them in decides which callback can run. The future resolver and the consumer paths
 * always throw. The insets path pads a frame's bottom edge and then consumes the insets. The menu
 * path edits either a camera picker (kind 3) or a home roll list (any other kind): fixed item ids
 * reorder or delete a camera, and a range of ids maps onto the alias list for renaming.
 */
package unnamed

import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.PopupMenu
import androidx.compose.ui.platform.ComposeView
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.media3.common.util.Consumer
import com.selrotec.NativeDevelopmentOrderActivity
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.CameraModelDto
import java.util.ArrayList

class MenuActionHandler(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Byte
) : CallbackToFutureAdapter.Resolver<Any?>, Consumer<Any?>, OnApplyWindowInsetsListener, PopupMenu.OnMenuItemClickListener {
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        // kind 0 (a coroutine block) and kind 1 (an executor block) bridged futures inside the
        // libraries.
        throw UnsupportedOperationException("library-internal: ListenableFutureKt.future / CallbackToFutureAdapter")
    }

    override fun accept(value: Any) {
        // Every call throws, so this object must never be registered as a consumer.
        throw UnsupportedOperationException("library-internal: MediaSourceEventListener.EventDispatcher.c")
    }

    override fun onApplyWindowInsets(
        view: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        // The casts throw ClassCastException unless first, second and third hold exactly these
        // types in this order.
        val host = first as ComposeView
        val activity = second as NativeDevelopmentOrderActivity
        val padded = third as FrameLayout
        val i = NativeDevelopmentOrderActivity.DEFAULT_INDEX
        val hostInsets = insets.getInsets(647)
        val top = hostInsets.top
        val systemTop = insets.getInsets(519).top
        // This only logs the inset values and the host's size, and it has no effect on layout.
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
        // No caller installs this as an insets listener, and this version's dev-order screen has no
        // NativeTopBar to take the top inset (activity.topBar.applyTopPadding(top)).
        // Only the bottom is padded here; the top inset goes to the top bar, so it is not applied
        // twice.
        padded.setPadding(0, 0, 0, hostInsets.bottom)
        // Returning the consumed instance keeps descendants from receiving these insets and
        // padding for them a second time.
        return WindowInsetsCompat.CONSUMED
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Only kind 3 takes the picker branch; every other kind value, including 0 and 1, falls
        // through to the home-list branch and its casts.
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
                        // A dto id that is null or blank after trimming matches no roll, so such a
                        // camera is removed at once without confirmation.
                        val hasRolls = picker.sourceModels.any {
                            val aliasId =
                                dto.id?.trim()?.takeIf { it.isNotEmpty() } ?: return@any false
                            it.cameraModelId?.trim() == aliasId
                        }
                        // When rolls are bound to this camera, removal waits for the positive
                        // button, and the listener carries out the delete; the negative button
                        // only closes the dialog.
                        if (hasRolls) {
                            val context = picker.context
                            val dialog = AlertDialogs.createSelrotecAlertDialog(context).setTitle("删除相机")
                            dialog.setMessage("删除该相机会使所有已绑定该相机的胶卷失去相机数据")
                            dialog.setNegativeButton("取消", null)
                            dialog.setPositiveButton(
                                "删除",
                                DeleteConfirmListener(picker, dto, 0)
                            )
                            dialog.show()
                        } else {
                            picker.removeModel(dto)
                        }
                        return true
                    }
                    else -> {
                        // Rename ids run from the base id up to base plus list size minus one;
                        // with three aliases, ids base to base+2 are valid, and base+1 selects
                        // list[1].
                        val emit = 1057096192 + list.size
                        val itemId = item.itemId
                        if (1057096192 <= itemId && itemId < emit) {
                            val newAlias =
                                list[item.itemId - 1057096192].trim().toString()
                            // A blank alias, or one that fails the check against dto, does
                            // nothing, yet the click is still reported as handled.
                            if (newAlias.isEmpty() || !CameraPickerView.c(
                                    dto
                                ).contains(newAlias)
                            ) {
                                return true
                            }
                            val iterable = picker.pickedItems
                            // The size is only a capacity hint; when the source is not a
                            // Collection, 10 is used.
                            val arrayList = ArrayList<CameraEntry>(if (iterable is Collection<*>) iterable.size else 10)
                            for (entry in iterable) {
                                // Each entry whose trimmed camera id equals dto.id is replaced by
                                // a copy with the new name, and all other entries are kept
                                // unchanged.
                                val newEntry = if (entry.cameraId()?.trim()
                                        ?.toString() == dto.id
                                ) {
                                    entry.copy(name = newAlias)
                                } else {
                                    entry
                                }
                                arrayList.add(newEntry)
                            }
                            // The whole list is assigned anew rather than changed in place, and
                            // then the selected list is rebuilt before the UI is refreshed.
                            picker.pickedItems = arrayList
                            picker.rebuildSelectedList()
                            picker.refreshUi()
                            return true
                        }
                        // Returning false reports ids outside every known range as unhandled, so
                        // other menu handling can still take them.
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
                        // A missing roll list counts as empty, so deletion then happens directly
                        // with no dialog.
                        val hasRolls = (homeList.rolls ?: emptyList<FilmRollEntity>()).any {
                            val aliasId =
                                stableCameraId.trim().toString().takeIf { it.isNotEmpty() } ?: return@any false
                            it.cameraModelId?.trim() == aliasId
                        }
                        if (hasRolls) {
                            val context = homeList.context
                            val dialog = AlertDialogs.createSelrotecAlertDialog(context).setTitle("删除相机")
                            dialog.setMessage("删除该相机会使所有已绑定该相机的胶卷失去相机数据")
                            dialog.setNegativeButton("取消", null)
                            dialog.setPositiveButton(
                                "删除",
                                DeleteConfirmListener(homeList, stableCameraId, 2)
                            )
                            dialog.show()
                        } else {
                            homeList.onDeleteHomeCamera(stableCameraId)
                        }
                        return true
                    }
                    else -> {
                        // Ids from 100 up to 99 plus the list size map to aliases; with two
                        // aliases, id 101 renames to list[1], and the alias is passed on
                        // untrimmed.
                        val emit = list.size + 100
                        val itemId = item.itemId
                        if (100 <= itemId && itemId < emit) {
                            val newAlias = list[item.itemId - 100]
                            homeList.onRenameHomeCamera(stableCameraId, newAlias)
                            return true
                        }
                        return false
                    }
                }
            }
        }
    }
}
