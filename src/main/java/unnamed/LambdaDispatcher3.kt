/*
 * Runs one of many small callbacks, chosen by `kind`, behind a single one-argument function type.
 * `first` and `second` hold the values captured when the callback was made, and `arg` is the value
 * passed in when it runs. Each branch casts these three to the types it expects. Most branches
 * build popup menus, bottom-sheet content or setting rows, or copy an incoming value into Compose
 * state and onto the owning view. The final branch writes a PhotoUploadTask to the database
 * through a prepared statement. Kind 12 returns a String, the throwing kinds return nothing, and
 * every other branch returns Unit.
 */
package unnamed

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.PopupMenu
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.selrotec.NativeBaiduBrowserActivity
import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.NativeMyOrdersActivity
import com.selrotec.NativePhotoDetailActivity
import com.selrotec.NativeWebDAVBrowserActivity
import com.selrotec.NativeWebDAVManageActivity
import com.selrotec.R
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.local.entity.PhotoUploadTask
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.model.LocationInfo
import com.selrotec.data.model.Photo
import com.selrotec.data.model.WebDAVAccountItem
import java.net.URL
import kotlin.jvm.internal.Ref

class LambdaDispatcher3(
    val first: Any?,
    val second: Any?,
    val kind: Byte,
) : Function1<Any?, Any?> {
    /**
     * The casts are unchecked against `kind`, so a callback built with values of the wrong type
     * fails with ClassCastException only when it is invoked, not when it is constructed.
     */
    override fun invoke(arg: Any?): Any? {
        when (kind.toInt()) {
            0 -> throw UnsupportedOperationException("library-internal: InfiniteTransitionKt.b")
            1 -> throw UnsupportedOperationException("library-internal: LazyGridMeasureKt.d")
            2 -> throw UnsupportedOperationException("library-internal: LazySaveableStateHolder.Companion.a")
            3 -> throw UnsupportedOperationException("library-internal: ModalBottomSheetKt.r")
            4 -> {
                val activity = first as NativeBaiduBrowserActivity
                val folderPaths = second as List<String>
                val anchor = arg as View
                // The filter is read when the popup is opened, so the checked entry shows the
                // filter in force at that moment.
                val currentFilter = activity.currentFilter
                val popup = PopupMenu(AlertDialogs.createPopupMenuContext(activity), anchor)
                val menu = popup.menu
                // The "all" entry is only offered when there are folders to filter by
                val sortItems = if (folderPaths.isEmpty()) {
                    emptyList()
                } else {
                    // Each item's id equals its index, so id 0 is "全部" and id i is
                    // folderPaths[i-1]. The same list goes to the click listener below, which gets
                    // only the id back.
                    listOf("全部") + folderPaths
                }

                sortItems.forEachIndexed { index, item ->
                    val menuItem = menu.add(0, index, index, item)
                    menuItem.isCheckable = true
                    // The check is an exact string match. If the current filter equals none of the
                    // labels, no folder entry is shown as checked.
                    menuItem.isChecked = item == currentFilter
                }
                if (sortItems.isNotEmpty()) {
                    // Exclusive mode makes the folder entries behave as a single choice. The call
                    // is skipped when the list is empty because group 0 then has no items.
                    menu.setGroupCheckable(0, true, true)
                }

                val sortGroup = 1
                val sortMenu = menu.addSubMenu(sortGroup, 2, 65535, "排序")
                val sortSubMenu = sortMenu
                activity.addSortMenuItem(sortSubMenu, FileSortOrder.NAME_ASCENDING, "按文件名正序")
                activity.addSortMenuItem(sortSubMenu, FileSortOrder.NAME_DESCENDING, "按文件名逆序")
                activity.addSortMenuItem(sortSubMenu, FileSortOrder.MODIFIED_ASCENDING, "按修改时间正序")
                activity.addSortMenuItem(sortSubMenu, FileSortOrder.MODIFIED_DESCENDING, "按修改时间逆序")
                // This applies to the submenu's items in group 1, keeping them apart from the
                // folder group so that a check in one group does not clear a check in the other.
                sortMenu.setGroupCheckable(sortGroup, true, true)

                // The listener is attached before show(), so the first tap on an item is already
                // handled.
                popup.setOnMenuItemClickListener(EventRouter(sortItems, activity, 15))
                popup.show()
                return Unit
            }
            5 -> {
                val availableCameras = first as State<List<CameraModelDto>>
                val homeCameras = second as MutableState<List<CameraModelDto>>
                val camera = arg as CameraModelDto
                // Replaces the whole list rather than changing it in place, so Compose readers of
                // homeCameras see a new value and recompose.
                homeCameras.value = LifecycleScopes.withCamera(camera, availableCameras.value)
                return Unit
            }
            6 -> {
                val owner = first as FilmRollViewModel
                val cameras = second as MutableState<List<CameraModelDto>>
                val updatedCameras = arg as List<CameraModelDto>
                // The UI state is updated first. The same list is then mapped to CameraEntry (id,
                // display name, cover URL) for the cache before the counter call.
                cameras.value = updatedCameras
                owner.cameraModelCache.persistCameras(updatedCameras.map { CameraEntry(it.id, it.displayName, it.coverUrl) })
                FilmRollViewModel.increment()
                return Unit
            }
            7 -> {
                val view = first as CameraPickerView
                val headerHeight = second as MutableIntState
                val top = arg as Int
                // The header offset goes to the view for its own use, then into state. Branches 8,
                // 14 and 15 follow the same order: view first, state second.
                view.logHeaderHeight(top)
                headerHeight.intValue = top
                return Unit
            }
            8 -> {
                val view = first as FilmPickerView
                val headerHeight = second as MutableIntState
                val top = arg as Int
                view.setListTopPadding(top)
                headerHeight.intValue = top
                return Unit
            }
            9 -> {
                val activity = first as NativeFilmRollDetailActivity
                val onSelect = second as (LocationInfo) -> Unit
                val location = arg as LocationInfo
                // The overlay is removed before the selection callback runs, so the callback acts
                // on the screen without the overlay.
                activity.removeComposeOverlay()
                onSelect(location)
                return Unit
            }
            10 -> {
                val nonEmptySwitchOn = first as Ref.BooleanRef
                val filterScroll = second as LinearLayout
                val checked = arg as Boolean
                // The BooleanRef is shared with the code that created this callback, which reads
                // the switch state from it. GONE also frees the filter row's layout space.
                nonEmptySwitchOn.element = checked
                filterScroll.visibility = if (checked) View.VISIBLE else View.GONE
                return Unit
            }
            11 -> {
                val view = first as HomeRollListView
                val cameraKey = second as CameraEntry
                val anchor = arg as View
                // A null, empty or whitespace-only model id counts as broken. Such a camera gets
                // the dialog and no menu.
                val modelId = cameraKey.modelId()?.trim()?.takeIf { it.isNotEmpty() }
                if (modelId == null) {
                    view.showBrokenCameraDialog(cameraKey)
                } else {
                    val matchedId = cameraKey.modelId()?.trim()?.takeIf { it.isNotEmpty() }
                    val matchedCamera = if (matchedId != null) {
                        // If no filtered camera has this id, matchedCamera is null and labels is
                        // empty, so the rename submenu is left out.
                        view.cameraRollsFiltered.firstOrNull { camera -> camera.id == matchedId }
                    } else {
                        null
                    }
                    val labels = matchedCamera?.displayNameOptions ?: emptyList()
                    val currentLabel = cameraKey.displayName("相机")
                    val popup = PopupMenu(AlertDialogs.createPopupMenuContext(view.context), anchor)
                    val menu = popup.menu
                    menu.add(0, 1, 0, "置顶")
                    // Renaming only makes sense when there is more than one label to choose from.
                    // With a single option, the menu offers only pin and delete.
                    if (labels.size > 1) {
                        val labelMenu = menu.addSubMenu(0, 0, 0, "更改显示名")
                        labels.forEachIndexed { index, label ->
                            val menuItem = labelMenu.add(0, index + 100, index, label)
                            menuItem.isCheckable = true
                            menuItem.isChecked = label == currentLabel
                        }
                        labelMenu.setGroupCheckable(0, true, true)
                    }
                    menu.add(0, 2, 2, "删除相机")
                    // The handler receives the trimmed id and the same labels list, so an id of
                    // 100 + i can be matched back to labels[i].
                    popup.setOnMenuItemClickListener(MenuActionHandler(view, modelId, labels, 5))
                    popup.show()
                }
                return Unit
            }
            12 -> {
                val view = first as HomeRollListView
                val layoutOptions = second as Map<*, *>
                val roll = arg as FilmRollEntity
                // Only the first four built items form the key. For roll id "r7" with items
                // rendered as "a" and "b", the result is "r7:a,b". A roll with no items gives
                // "r7:".
                val previewItems = view.buildRollItems(roll).take(4)
                return roll.id + ":" + (
                    previewItems.joinToString(",", transform = RollPreviewLabel(view, layoutOptions))
                )
            }
            13 -> {
                val builder = first as Ref.ObjectRef<SheetBuilder>
                val scrollView = second as LinearLayout
                val sheetBuilder = arg as SheetBuilder
                // The builder is stored in the shared ref before content is added, so the
                // enclosing code can reach the sheet later. The header is added before the scroll
                // view so it sits above it.
                builder.element = sheetBuilder
                SheetBuilder.addHeader(sheetBuilder, "所在地区")
                sheetBuilder.root.addView(scrollView)
                return Unit
            }
            14 -> {
                val view = first as LensPickerView
                val registry = second as MutableIntState
                val value = arg as Int
                view.setListTopPadding(value)
                registry.intValue = value
                return Unit
            }
            15 -> {
                val view = first as LocationPickerView
                val selectedIndex = second as MutableIntState
                val value = arg as Int
                view.setListTopPadding(value)
                selectedIndex.intValue = value
                return Unit
            }
            16 -> {
                val activity = first as NativeMyOrdersActivity
                val colors = second as ThemeColors
                val container = arg as LinearLayout
                val empty = NativeMyOrdersActivity.createTextView(
                    activity,
                    "暂无商品明细",
                    12f,
                    FontWeight2.Regular,
                    colors.secondaryTextColor,
                )
                // Both are set because TextView.setMinHeight and View.setMinimumHeight are
                // separate minimums, and the larger one wins during measurement. Setting both
                // keeps the placeholder row at least 56dp tall.
                empty.minHeight = activity.dpToPx(56)
                empty.minimumHeight = activity.dpToPx(56)
                empty.setPadding(activity.dpToPx(16), activity.dpToPx(12), activity.dpToPx(16), activity.dpToPx(12))
                empty.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                )
                container.addView(empty)
                return Unit
            }
            17 -> {
                val activity = first as NativePhotoDetailActivity
                // This is the Photo the sheet acts on. Save (1) and delete (2) both receive it,
                // while cancel takes only the activity.
                val onActionSelected = second as Photo
                val builder = arg as SheetBuilder
                SheetBuilder.addCenteredButton(
                    builder,
                    "保存到相册",
                    PhotoDetailAction2(activity, onActionSelected, 1),
                    6,
                )
                SheetBuilder.addCenteredButton(
                    builder,
                    "删除",
                    PhotoDetailAction2(activity, onActionSelected, 2),
                    4,
                )
                SheetBuilder.addCenteredButton(
                    builder,
                    "取消",
                    PhotoDetailAction(activity, 6),
                    6,
                )
                return Unit
            }
            18 -> {
                val switchOn = first as SwitchLambda
                val activity = second as NativePhotoDetailActivity
                val location = arg as LocationInfo
                // The location is handed on before the dialog is closed. Clearing the field
                // afterwards stops later code from touching a dismissed dialog, and the safe call
                // skips dismissal when no dialog is open.
                switchOn.invoke(location)
                activity.dialog?.dismiss()
                activity.dialog = null
                return Unit
            }
            19 -> {
                val view = first as ScannerPickerView
                val paddingTop = second as MutableIntState
                val topPadding = arg as Int
                // Puts a floor of 152dp under the padding. For example, an incoming 100px with
                // dpToPx(152) = 456 gives 456, and any value above the floor passes through
                // unchanged.
                val minimumTopPadding = topPadding.coerceAtLeast(view.dpToPx(152))
                val recyclerView = view.recyclerView
                // setPadding requests a new layout, so it is called only when the value changes.
                // Left and right padding are reset to 0 and the bottom padding is kept.
                if (recyclerView.paddingTop != minimumTopPadding) {
                    recyclerView.setPadding(
                        0,
                        minimumTopPadding,
                        0,
                        recyclerView.paddingBottom,
                    )
                }
                // The state receives the raw value, not the floored one, so it can be lower than
                // the padding actually applied.
                paddingTop.intValue = topPadding
                return Unit
            }
            20 -> {
                val activity = first as NativeWebDAVBrowserActivity
                val folderNames = second as List<String>
                val anchor = arg as View
                // Unlike branch 4, "全部" is always present here, even when there are no folders.
                val menuItems = listOf("全部") + folderNames
                val folderPaths = WebDavPaths.normalizeList(activity.items)
                // Fall back to "all" when the selected folder no longer exists
                val currentFilter = if (activity.selectedFilter == "全部" || folderPaths.contains(activity.selectedFilter)) {
                    activity.selectedFilter
                } else {
                    "全部"
                }

                val popup = PopupMenu(AlertDialogs.createPopupMenuContext(activity), anchor)
                val menu = popup.menu
                menuItems.forEachIndexed { index, item ->
                    val menuItem = menu.add(0, index, index, item)
                    menuItem.isCheckable = true
                    menuItem.isChecked = item == currentFilter
                }
                menu.setGroupCheckable(0, true, true)

                popup.setOnMenuItemClickListener(EventRouter(activity, menuItems, 26))
                popup.show()
                return Unit
            }
            21 -> {
                val view = first as WebDavConfigView
                val hasInitializedOptions = second as Ref.ObjectRef<*>
                val builder = arg as SheetBuilder
                SheetBuilder.addHeader(builder, "服务商")
                // Each provider becomes one check row, marked when it equals the current provider.
                // Its click handler gets the option and the shared ref.
                view.providerOptions.forEach { option ->
                    SheetBuilder.addCheckRow(
                        builder,
                        option.displayName,
                        option == view.provider,
                        0,
                        0,
                        null,
                        null,
                        ModelStateRefresher(view, option, hasInitializedOptions, 26),
                        8188,
                    )
                }
                return Unit
            }
            22 -> {
                val activity = first as NativeWebDAVManageActivity
                val account = second as WebDAVAccountItem
                val container = arg as LinearLayout
                NativeWebDAVManageActivity.addSettingRow(
                    activity,
                    container,
                    "连接状态",
                    "已连接",
                    null,
                    activity.tintedIcon(R.drawable.ms_check_20, Color.parseColor("#4CAF50"), 24),
                    "已连接",
                    null,
                    564,
                )

                val host: String = try {
                    // URL.host drops the scheme, port and path. A value with no scheme makes the
                    // URL constructor throw, and the raw string is shown instead.
                    URL(account.baseURLString).host
                } catch (e: Exception) {
                    account.baseURLString
                }
                NativeWebDAVManageActivity.addSettingRow(
                    activity,
                    container,
                    "服务器",
                    host,
                    null,
                    activity.tintedIcon(R.drawable.ms_storage_24, Color.parseColor("#FF9800"), 24),
                    "服务器",
                    null,
                    564,
                )

                NativeWebDAVManageActivity.addSettingRow(
                    activity,
                    container,
                    "用户名",
                    account.username,
                    null,
                    activity.tintedIcon(R.drawable.ic_settings_account_circle_24, Color.parseColor("#2196F3"), 24),
                    "用户名",
                    null,
                    564,
                )
                return Unit
            }
            23 -> {
                val activity = first as NativeWebDAVManageActivity
                val themeColors = second as ThemeColors
                val container = arg as LinearLayout
                NativeWebDAVManageActivity.addSettingRow(
                    activity,
                    container,
                    "重新配置",
                    null,
                    null,
                    null,
                    null,
                    SettingRowCallback(activity, 3),
                    508,
                )

                // Only the disconnect row passes a color, so it alone takes the danger tint. The
                // two rows differ otherwise only in label, callback kind and the final flag value.
                NativeWebDAVManageActivity.addSettingRow(
                    activity,
                    container,
                    "断开连接",
                    null,
                    themeColors.dangerColor,
                    null,
                    null,
                    SettingRowCallback(activity, 4),
                    428,
                )
                return Unit
            }
            24 -> throw UnsupportedOperationException("library-internal: NavController.navigate popUpTo builder")
            25 -> throw UnsupportedOperationException("library-internal: NavHost DisposableEffect")
            26 -> throw UnsupportedOperationException("library-internal: NavHostController.setLifecycleOwner")
            27 -> throw UnsupportedOperationException("library-internal: Operations.a")
            28 -> throw UnsupportedOperationException("library-internal: PagerMeasureKt.c")
            else -> {
                // A new adapter is created on each call, and only `second` and `arg` are used.
                val adapter = EntityInsertionAdapter(2.toByte())
                val task = second as PhotoUploadTask
                val connection = arg as DatabaseConnection
                val statement = connection.prepare(adapter.createQuery())
                // Binds the task and executes the statement a single time. The finally block
                // closes the statement even when bind or step throws, and the exception still
                // propagates to the caller.
                try {
                    adapter.bind(statement, task)
                    statement.step()
                } finally {
                    statement.close()
                }
                return Unit
            }
        }
    }
}
