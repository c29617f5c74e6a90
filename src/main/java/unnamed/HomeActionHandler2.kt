/*
 * Dispatches home-screen callbacks by a one-byte action code that is fixed when the handler is
 * built. invoke casts its single argument to the type that code expects, then works on the host
 * activity's view model, shared nullable states and dialogs. The camera-list codes edit the camera
 * model cache and then shift the selected camera index so it keeps pointing at the same entry, or
 * clear it when that entry is removed. The roll codes set shared state, persist the sort order,
 * confirm deletion or pre-warm grid thumbnails. The view codes return a view, and every other code
 * returns Unit. An argument of the wrong type fails at the cast.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

import dev.chrisbanes.haze.HazeProgressive
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.HazeTint

import com.selrotec.NativeCameraPickerActivity
import com.selrotec.NativeCreateFilmRollConfirmActivity
import com.selrotec.NativeHomeActivity
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.repository.FilmRollSortOption

/**
 * actionCode picks the branch in invoke, and any code outside 0 to 15 reaches the else branch,
 * which builds a sheet view.
 */
class HomeActionHandler2(
    val activity: NativeHomeActivity,
    val actionCode: Byte
) : Function1<Any?, Any?> {

    /**
     * The body runs inside with(activity), so bare names such as viewModel, homeView and the
     * nullable states are looked up on the activity first.
     */
    override fun invoke(arg: Any?): Any? {
        with(activity) {
            when (actionCode.toInt()) {
                0 -> {
                    // Stores the camera model in the activity's second nullable state, and a null
                    // argument fails the non-null cast.
                    nullableState2.value = arg as CameraModelDto
                }

                1 -> {
                    // A null index is accepted and forwarded unchanged to the view model.
                    val value = arg as Int?
                    viewModel.updateSelectedCameraIndex(value)
                    // A camera change resets the saved scroll position and drops any pending
                    // refresh, then bumps homeRefreshVersion before reloadHome runs.
                    homeScrollIndex = 0
                    homeScrollOffset = 0
                    pendingRefresh = false
                    homeRefreshVersion++
                    reloadHome()
                }

                2 -> {
                    // Moves the camera with this model id to the front of the saved display order,
                    // which holds ids.
                    val cameraName = arg as String
                    val cache = viewModel.cameraModelCache
                    // Blank or whitespace-only input becomes null, and then the branch does
                    // nothing.
                    val trimmedName = cameraName.trim().ifEmpty { null }
                    if (trimmedName != null) {
                        val displayOrderIndex =
                            cache.getVisibleCameras().indexOfFirst { it.id?.trim() == trimmedName }
                        // Index 0 means the camera is already first and -1 means it was not found,
                        // so both cases skip the reorder.
                        if (displayOrderIndex > 0) {
                            // For example, order [a, b, c] with c moved becomes [c, a, b], and any
                            // other copy of the id is dropped from the list.
                            val currentOrder = listOf(trimmedName) + cache.getDisplayOrder().filter { it != trimmedName }
                            cache.saveOrder(currentOrder)
                            // Keeps the selection on the same camera: moving index 3 to the front
                            // turns selection 3 into 0 and 1 into 2, and leaves 5 at 5; a null
                            // selection stays null.
                            viewModel.updateSelectedCameraIndex(
                                viewModel.selectedCameraIndex.value?.let { selectedIndex ->
                                    when {
                                        selectedIndex == displayOrderIndex -> 0
                                        selectedIndex < displayOrderIndex -> selectedIndex + 1
                                        else -> selectedIndex
                                    }
                                }
                            )
                            FilmRollViewModel.increment()
                        }
                    }
                }

                3 -> {
                    // Removes every camera entry with the given model id, or, for an entry without
                    // one, the given name.
                    val cameraName = arg as String
                    val cache = viewModel.cameraModelCache
                    val trimmedName = cameraName.trim().ifEmpty { null }
                    if (trimmedName != null) {
                        val entries = cache.getVisibleCameras()
                        // The match key is the entry's id, or its name when the id is null,
                        // trimmed before comparing.
                        val mergedEntriesIndex = entries.indexOfFirst { (it.id ?: it.name)?.trim() == trimmedName }
                        if (mergedEntriesIndex >= 0) {
                            // Every entry whose trimmed key matches is dropped, but the selection
                            // below is adjusted only against the first match.
                            val filteredSettings = entries.filter {
                                (it.id ?: it.name)?.trim() != trimmedName
                            }
                            cache.persistCameras(filteredSettings)
                            viewModel.updateSelectedCameraIndex(
                                viewModel.selectedCameraIndex.value?.let { selectedIndex ->
                                    when {
                                        // For example, when index 2 is removed, selection 2
                                        // becomes null, 4 becomes 3, and 1 stays 1.
                                        selectedIndex == mergedEntriesIndex -> null
                                        selectedIndex > mergedEntriesIndex -> selectedIndex - 1
                                        else -> selectedIndex
                                    }
                                }
                            )
                            FilmRollViewModel.increment()
                            // This runs only after the cache is persisted and the selection
                            // adjusted, and it gets the trimmed key.
                            viewModel.onCameraRemoved(trimmedName)
                        }
                    }
                }

                4 -> {
                    // Removes the first unnamed camera entry with the same label.
                    val cameraModel = arg as CameraEntry
                    val cache = viewModel.cameraModelCache
                    val cameraLabel = cameraModel.displayLabel("")
                    // An empty label has nothing to match, so no entry is removed.
                    if (cameraLabel.isNotEmpty()) {
                        val displaySettings = cache.getVisibleCameras()
                        val foundCameraIndex = displaySettings.indexOfFirst { entry ->
                            entry.name.isNullOrBlank() && entry.displayLabel("") == cameraLabel
                        }
                        if (foundCameraIndex >= 0) {
                            // Only the one entry at the found index is dropped, unlike code 3,
                            // which filters out every match.
                            val filtered = displaySettings.filterIndexed { index, _ -> index != foundCameraIndex }
                            cache.persistCameras(filtered)
                            // Uses the same shift as code 3: the removed index becomes null, later
                            // indices move down by one, and earlier ones stay.
                            viewModel.updateSelectedCameraIndex(
                                viewModel.selectedCameraIndex.value?.let { selectedIndex ->
                                    when {
                                        selectedIndex == foundCameraIndex -> null
                                        selectedIndex > foundCameraIndex -> selectedIndex - 1
                                        else -> selectedIndex
                                    }
                                }
                            )
                            FilmRollViewModel.increment()
                            val displaySettingsNormalized =
                                RegexUtil.replaceAll("\\s+", cameraLabel.trim(), " ")
                            if (displaySettingsNormalized.isNotEmpty()) {
                                // The clear runs in viewModelScope, so it may finish after this
                                // handler has returned.
                                viewModel.viewModelScope.launch {
                                    viewModel.clearNameOnlyCameraSelection(displaySettingsNormalized)
                                }
                            }
                        }
                    }
                }

                5 -> {
                    arg as CameraEntry
                    // The picker opens in home mode with an empty roll id.
                    val starterOptionsToPassToNextActivity = "home"
                    activity.startActivity(
                        Intent(activity, NativeCameraPickerActivity::class.java)
                            .putExtra("com.selrotec.extra.CAMERA_PICKER_MODE", starterOptionsToPassToNextActivity)
                            .putExtra("com.selrotec.extra.CAMERA_PICKER_ROLL_ID", "")
                    )
                }

                6 -> {
                    val sortOption = arg as FilmRollSortOption
                    val model = viewModel
                    // The in-memory sort mode is updated first, then the same option is stored
                    // through the film repository.
                    model.sortMode.value = sortOption
                    model.filmRepository.setRollSortOrder(sortOption)
                }

                7 -> {
                    val roll = arg as FilmRollEntity
                    // This shares nullableState1 with code 14, which clears it.
                    nullableState1.value = roll
                }

                8 -> {
                    val filmRollWithPhotos = arg as FilmRollEntity
                    val builder = activity.createSelrotecAlertDialog().setTitle("确认删除")
                    builder.setMessage("确定要删除这卷胶卷吗？照片会被从Filmer中移走，但仍会保留在本地图库中。")
                    // A null listener on the negative button only dismisses the dialog, so
                    // deletion happens solely in DeleteConfirmListener, built with code 3 for this
                    // roll.
                    builder.setNegativeButton("取消", null)
                    builder.setPositiveButton("删除", DeleteConfirmListener(activity, filmRollWithPhotos, 3.toByte()))
                    builder.show()
                }

                9 -> {
                    // Pre-warms grid thumbnails for the first two rolls shown on the home screen.
                    @Suppress("UNCHECKED_CAST")
                    val rolls = arg as List<FilmRollEntity>
                    val model = viewModel
                    val context = model.appContext
                    // Only the first two rolls are warmed, and an empty list does nothing.
                    val previewRollSpecs = rolls.take(2)
                    if (previewRollSpecs.isNotEmpty()) {
                        // The comma-joined ids serve as a key, so rolls r1 and r2 give "r1,r2";
                        // when it equals the last warmed key, the whole prefetch is skipped.
                        val warmKey = previewRollSpecs.joinToString(",") { it.id }
                        if (warmKey != model.lastGridWarmKey) {
                            // The key is saved before any specs are built, so a later call with
                            // the same key is skipped even if this call yields no specs.
                            model.lastGridWarmKey = warmKey
                            val widthPixels = context.resources.displayMetrics.widthPixels
                            val namesById = model.fileNamesById.value
                            val previewSpecs = ArrayList<BindIntent>()
                            for (roll in previewRollSpecs) {
                                // Mode 0 is Context.MODE_PRIVATE, and the per-roll key ends with
                                // the roll id and defaults to false.
                                val prefersSingleColumn = context.getSharedPreferences("selrotec_prefs", 0)
                                    .getBoolean("filmRollDetail.prefersSingleColumnPhotoGrid.".plus(roll.id), false)
                                // Rolls shown in a single column, by preference or by a grid of
                                // one column or fewer, add no thumbnails.
                                val rollSpecs: List<BindIntent> = if (prefersSingleColumn) {
                                    emptyList()
                                } else {
                                    val gridSpec = model.buildGridSpec(roll)
                                    val columnCount = gridSpec.columnCount
                                    if (columnCount <= 1) {
                                        emptyList()
                                    } else {
                                        // The cell size comes from the grid's aspect ratio, the
                                        // full screen width in pixels and the column count.
                                        val (cellWidth, cellHeight) = FilmFormatUtils.cellSize(
                                            gridSpec.cellAspectRatio,
                                            widthPixels,
                                            columnCount
                                        )
                                        // Up to six rows are warmed: with 3 columns that is at
                                        // most 18 photos per roll, so at most 36 specs across two
                                        // rolls.
                                        model.photosFor(roll).take(columnCount * 6).map { photo ->
                                            BindIntent(
                                                photo.id, DetailMode.GRID_THUMB, cellWidth, cellHeight, null,
                                                photo, namesById[photo.id], null, PhotoUriCache.cache[photo.id],
                                            )
                                        }
                                    }
                                }
                                previewSpecs.addAll(rollSpecs)
                            }
                            // A photo that appears in both rolls is prefetched once, and the first
                            // spec for each id is kept.
                            val deduplicatedPreviewSpecs =
                                previewSpecs.distinctBy { intentForLabeling -> intentForLabeling.photoId }
                            if (deduplicatedPreviewSpecs.isNotEmpty()) {
                                PhotoImageBinder.prefetch(
                                    model.appContext,
                                    "home-roll-grid-warm",
                                    ArrayList(deduplicatedPreviewSpecs),
                                    false
                                )
                            }
                        }
                    }
                }

                10 -> {
                    val bindTarget = arg as String
                    val existingDialog: Dialog? = bindKeyDialog
                    // Only one bind-key dialog exists at a time: a new one is built only when none
                    // exists or the previous one is no longer showing.
                    if (existingDialog == null || !existingDialog.isShowing) {
                        val numberInput: TextView = EditText(activity)
                        numberInput.hint = "请输入 8 位绑定密钥"
                        numberInput.setSingleLine(true)
                        val container = LinearLayout(activity)
                        // 1 is LinearLayout.VERTICAL.
                        container.orientation = 1
                        // Converts 20dp to pixels, so density 2.0 gives 40px on the sides and 20px
                        // on top, with no bottom padding.
                        val horizontalPaddingPx = (20.0f * container.resources.displayMetrics.density).toInt()
                        val verticalPaddingPx = horizontalPaddingPx / 2
                        container.setPadding(
                            horizontalPaddingPx,
                            verticalPaddingPx,
                            horizontalPaddingPx,
                            0
                        )
                        container.addView(numberInput)
                        val builder = activity.createSelrotecAlertDialog().setTitle("填写绑定密钥")
                        builder.setMessage("请填写客服提供的绑定密钥（8 位），不能使用订单编号（如 FR260013）")
                        val viewBuilder = builder.setView(container)
                        viewBuilder.setNegativeButton("取消", null)
                        // The positive button gets no listener here; the listener goes on the
                        // shown button below, which replaces the default dismiss-on-click, so
                        // BindKeyConfirmListener decides when the dialog closes.
                        viewBuilder.setPositiveButton("确定", null)
                        val dialog = viewBuilder.show()
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                            BindKeyConfirmListener(numberInput, activity, bindTarget, dialog, 0.toByte())
                        )
                        // Kept so the guard above can find this dialog while it is showing.
                        bindKeyDialog = dialog
                    }
                }

                11 -> {
                    arg as Context
                    // Returns the activity's home view, and the context argument is only cast.
                    return homeView
                }

                12 -> {
                    val effectScope = arg as BlurEffectScope
                    // Configures the Haze blur with a 10dp radius and no preset style.
                    val blurRadius = Dp(10.0f)
                    val effectNode = effectScope
                    effectNode.blurRadius = blurRadius
                    effectNode.style = HazeStyle.Unspecified
                    // Color(Int) reads the number as a packed ARGB color, and the same tint also
                    // serves as the fallback tint.
                    val barColor = Color(
                        (homeContentAlpha.value as Number).toInt()
                    )
                    effectNode.tints = listOf(HazeTint(barColor))
                    effectNode.fallbackTint = HazeTint(barColor)
                    // The blur is full strength at the top and fades to none at the bottom.
                    effectNode.progressive = HazeProgressive.verticalGradient(startIntensity = 1.0f, endIntensity = 0.0f)
                }

                13 -> {
                    arg as Context
                    // Returns the top bar of the home view.
                    return homeView.topBar
                }

                14 -> {
                    val selectedModel = arg as String
                    // Clears the roll stored by code 7 before opening the confirm screen.
                    nullableState1.value = null
                    // Ensures the view model exists before the shared camera fields are read.
                    viewModel
                    val cameraId = FilmRollViewModel.homeCameraId
                    viewModel
                    val cameraName = FilmRollViewModel.homeCameraName
                    // A null home camera id or name is sent as an empty string.
                    activity.startActivity(
                        Intent(activity, NativeCreateFilmRollConfirmActivity::class.java)
                            .putExtra("com.selrotec.extra.CREATE_ROLL_CONFIRM_MODEL_ID", selectedModel)
                            .putExtra("com.selrotec.extra.CREATE_ROLL_CONFIRM_HOME_CAMERA_ID", cameraId ?: "")
                            .putExtra("com.selrotec.extra.CREATE_ROLL_CONFIRM_HOME_CAMERA_NAME", cameraName ?: "")
                    )
                }

                15 -> {
                    val ctx = arg as Context
                    // The action bar gets its own handler for the same activity, with code 24.
                    return HomeActionBarView(ctx, HomeActionHandler(activity, 24.toByte()))
                }

                else -> {
                    val ctx = arg as Context
                    // Every code not listed above lands here and builds a sheet view whose handler
                    // uses code 25.
                    return HomeSheetView(ctx, HomeActionHandler(activity, 25.toByte()))
                }
            }
        }
        // Branches that do not return early end here with Unit.
        return Unit
    }
}
