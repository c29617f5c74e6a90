/*
 * Runs one roll-detail action, chosen by the action code, against the given activity and roll. The
 * codes open sheets and editors (metadata, lens, frame format, shooting dates, locations), start
 * index-sheet generation, start a half-frame split or restore, or launch the lab, roll-editing and
 * camera-picker screens. Branches read the activity's current roll, view model state or pending
 * sheet at the moment of invocation, not when the object is built. Every branch returns Unit.
 */
package unnamed

import android.app.AlertDialog
import android.content.Intent
import android.widget.TextView
import android.widget.Toast
import com.selrotec.NativeCameraPickerActivity
import com.selrotec.NativeCreateFilmRollActivity
import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.NativeLabListActivity
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.HalfFrameSplitPolicy
import kotlin.jvm.internal.Ref

class RollDetailAction2(
    val activity: NativeFilmRollDetailActivity,
    val roll: FilmRollEntity,
    val action: Byte
) : () -> Any {

    /**
     * This constructor takes the roll first and fixes the action code at 7, the lab ordering
     * action.
     */
    constructor(roll: FilmRollEntity, activity: NativeFilmRollDetailActivity) : this(activity, roll, 7.toByte())

    /**
     * Codes 0 and 8 both show the metadata sheet. Code 3 and every unlisted code open the lens
     * editor.
     */
    override fun invoke(): Any {
        var roll = this.roll
        var entity: FilmRollEntity? = null
        var match: Any? = null
        val activity = this.activity
        when (action.toInt()) {
            0 -> {
                activity.showMetadataSheet(roll)
                return Unit
            }
            1 -> {
                // Switches to the activity's current roll when it has the same id, so the identity
                // check against currentRoll below picks the loaded photo list. Otherwise the
                // captured roll stays.
                val entity1 = activity.currentRoll
                if (entity1 != null) {
                    if (entity1.id == roll.id) {
                        entity = entity1
                        match = entity
                    }
                    if (match != null) {
                        entity?.let { roll = it }
                    }
                }
                // When roll is the same instance as currentRoll, the activity's photo list is
                // checked. Any other instance asks the view model for its photos. An empty list
                // stops generation with a toast asking the user to import photos first.
                if ((if (roll === activity.currentRoll) activity.photoList else activity.rollViewModel.photosFor(roll)).isEmpty()) {
                    Toast.makeText(activity, "请先导入照片", Toast.LENGTH_SHORT).show()
                } else {
                    val repository = activity.rollViewModel.repository
                    // A roll that can show the half-frame split action but has no split applied
                    // first asks whether the film was already split. "Split" generates half-frame
                    // edge text, and "not split" uses the full-frame configuration.
                    // SplitChoiceListener receives the answer as code 0 or 1.
                    if (HalfFrameSplitPolicy.canShowHalfFrameSplitAction(roll.frameFormat, roll.frameSize, roll.frameSizeId) &&
                        !NativeFilmRollDetailActivity.hasAppliedHalfFrameSplit(roll)) {
                        // The dialog theme follows dark or light mode.
                        val dlgTheme = if (SelrotecUtils3.isDarkTheme(activity)) {
                            android.R.style.Theme_Material_Dialog_Alert
                        } else {
                            android.R.style.Theme_Material_Light_Dialog_Alert
                        }
                        AlertDialog.Builder(activity, dlgTheme)
                            .setTitle("本胶卷是否经过分割处理？")
                            .setMessage("如果已经分割过，将按半格边字正常生成；如果未分割过，将按全幅边字配置生成索引图。")
                            .setPositiveButton("已分割，继续生成", SplitChoiceListener(activity, roll, 0.toByte()))
                            .setNegativeButton("未分割，按全幅生成", SplitChoiceListener(activity, roll, 1.toByte()))
                            .show()
                    } else {
                        // Without the question, the overlay opens directly. The third argument is
                        // true only for a roll that can show the split action and already has a
                        // split applied.
                        activity.showIndexingOverlay(
                            roll,
                            false,
                            if (HalfFrameSplitPolicy.canShowHalfFrameSplitAction(roll.frameFormat, roll.frameSize, roll.frameSizeId)) {
                                NativeFilmRollDetailActivity.hasAppliedHalfFrameSplit(roll)
                            } else {
                                false
                            }
                        )
                    }
                }
                return Unit
            }
            2 -> {
                // Nothing happens while the view model's splitEnabled value is true. Both flow
                // values are cast to Boolean, so they must hold one.
                val splitEnabledFlow = activity.rollViewModel.splitEnabled.flow
                if (!(splitEnabledFlow.value as Boolean)) {
                    // A roll with a split already applied launches RestoreSplitCoroutine with code
                    // 0 and needs no PRO check. Otherwise PRO is required.
                    if (NativeFilmRollDetailActivity.hasAppliedHalfFrameSplit(roll)) {
                        val scope = LifecycleScopes.lifecycleScope(activity)
                        CoroutineBuilders.launch(scope, null, null,
                            RestoreSplitCoroutine(activity, roll, 0.toByte()), 3)
                    } else {
                        val proUnlockedFlow = activity.rollViewModel.proUnlocked.flow
                        // Without PRO, a dialog says 135 half-frame auto split is a PRO feature
                        // and offers only a dismiss button. With PRO, RestoreSplitCoroutine runs
                        // with code 1.
                        if (!(proUnlockedFlow.value as Boolean)) {
                            val builder = SelrotecUtils4.createSelrotecAlertDialog(activity)
                                .setTitle("需要 Selrotec PRO")

                            builder.setMessage("135 半格自动分割为 Selrotec PRO 专享，开通会员后可使用。")

                            builder.setPositiveButton("知道了", null)
                            builder.show()
                        } else {
                            val scope2 = LifecycleScopes.lifecycleScope(activity)
                            CoroutineBuilders.launch(scope2, null, null,
                                RestoreSplitCoroutine(activity, roll, 1.toByte()), 3)
                        }
                    }
                }
                return Unit
            }
            3 -> {
                activity.showLensEditor(roll)
                return Unit
            }
            4 -> {
                // Chip colors come from the theme. The linked map keeps formats in insertion
                // order, and 220 has no sizes to offer.
                val colors = ThemeColors.colors(activity)
                val cardColor = colors.surface
                val primaryColor = colors.accent
                val chipColors = ChipColors(cardColor, colors.highlight, cardColor, primaryColor)
                val formatToSizes = linkedMapOf(
                    "135" to listOf("35mm", "半格", "宽幅"),
                    "120" to listOf("6×4.5", "6×6", "6×7", "6×9"),
                    "220" to emptyList<String>(),
                    "大画幅" to listOf("4×5")
                )
                val selectedFormat = Ref.ObjectRef<Any?>()
                val fmt = roll.frameFormat
                // The sheet starts on the roll's format when that format is a map key, otherwise
                // on 135. For example, a null or "127" format opens with 135 selected.
                selectedFormat.element = (if (fmt != null && formatToSizes.containsKey(fmt)) fmt else "135") ?: "135"
                val selectedSize = Ref.ObjectRef<Any?>()
                // The saved size is copied as is. The Ref holders let chip callbacks and the sheet
                // builder share and update the current selection.
                selectedSize.element = roll.frameSize
                val formatChipsContainer = FlowLayout(activity)
                val sizeChipsContainer = FlowLayout(activity)
                val sizeLabel = TextView(activity)
                // Unit 1 is TypedValue.COMPLEX_UNIT_SP, so the label text is 12sp.
                sizeLabel.setTextSize(1, 12.0f)
                sizeLabel.setTextColor(primaryColor)
                activity.textStyler.setStyledText(sizeLabel, "尺寸", FontWeight2.Medium)
                sizeLabel.setPadding(0, activity.dpToPx(12), 0, activity.dpToPx(6))
                NativeFilmRollDetailActivity.selectFilterValue(selectedFormat, formatToSizes,
                    selectedSize, selectedFormat.element as String)
                NativeFilmRollDetailActivity.rebuildFilterChips(formatChipsContainer,
                    formatToSizes, activity, selectedFormat, chipColors, sizeLabel,
                    sizeChipsContainer, selectedSize)
                // saveKey holds a placeholder action until showBottomSheet returns and is then
                // replaced by a ReleaseLambda wrapping the dialog. This is needed because the
                // builder lambda is created before the dialog exists and reads saveKey through the
                // shared ref.
                val saveKey = Ref.ObjectRef<Any?>()
                saveKey.element = EmptyAction0(26.toByte())
                val dialog = SelrotecHelpers2.showBottomSheet(
                    activity, null, colors.highlight, null, null, null,
                    FilmRollDateLambda(
                        formatChipsContainer, sizeLabel, sizeChipsContainer, saveKey,
                        activity, roll, selectedFormat, selectedSize
                    ) as DetailFormBuilder.() -> Unit, 506
                )
                saveKey.element = ReleaseLambda(dialog, 3.toByte())
                return Unit
            }
            5 -> {
                val colors = ThemeColors.colors(activity)
                // The default start falls back from the shooting start date, to the single
                // shooting date, to the creation time.
                val defaultStartMs = Ref.LongRef()
                val savedStartMs = roll
                val initStart = savedStartMs.shootingStartDateAt ?: savedStartMs.shootingDateAt ?: savedStartMs.createdAt
                defaultStartMs.element = initStart
                val defaultEndMs = Ref.LongRef()
                val savedEndVal = savedStartMs.shootingEndDateAt
                // For example, a start of 1000 with a saved end of 900 gives a default end of
                // 1000. No saved end also gives 1000.
                val fallback = defaultStartMs.element
                // The end date never falls before the start date
                defaultEndMs.element = savedEndVal?.toLong()?.takeIf { it >= fallback } ?: fallback
                val selectedStartMs = Ref.ObjectRef<Any?>()
                val selectedEndMs = Ref.ObjectRef<Any?>()
                val endDateEnabled = Ref.BooleanRef()
                // The end-date toggle starts on only when an end date was saved.
                endDateEnabled.element = savedStartMs.shootingEndDateAt != null
                val saveKey = Ref.ObjectRef<Any?>()
                // This uses the same placeholder-then-release pattern as the format sheet, here
                // with codes 25 and 2.
                saveKey.element = EmptyAction0(25.toByte())
                val dialog = SelrotecHelpers2.showBottomSheet(
                    activity, null, colors.highlight, null, null, null,
                    FilmRollDateLambda(
                        selectedStartMs, selectedEndMs, endDateEnabled, activity,
                        defaultStartMs, defaultEndMs, saveKey, savedStartMs
                    ) as DetailFormBuilder.() -> Unit, 506
                )
                saveKey.element = ReleaseLambda(dialog, 2.toByte())
                return Unit
            }
            6 -> {
                // A pending sheet that is still enabled blocks this branch, so a second location
                // sheet is never stacked on it.
                val pendingSheet = activity.pendingSheet
                if (pendingSheet == null || !pendingSheet.enabled) {
                    val entity1 = activity.currentRoll
                    // Locations come from the current roll when its id matches, otherwise from the
                    // captured roll. Either way, entity is set before the !! below.
                    if (entity1 != null) {
                        if (entity1.id == roll.id) {
                            entity = entity1
                            match = entity
                        }
                        if (match == null) {
                            entity = roll
                            match = entity
                        }
                    } else {
                        entity = roll
                        match = entity
                    }
                    val iterable = FilmRollNormalizer.parseLocations(entity!!)
                    val list = iterable.map { location -> location.toLocationInfo() }
                    // The title and button read "Shooting location" and "Add shooting location".
                    // Each parsed location is converted to a display item for the list.
                    val sheet = activity.showBottomSheet(
                        "拍摄地点", "添加拍摄地点", list,
                        ErrorHandler(12.toByte()),
                        ActivityRef(activity, 14.toByte()),
                        LocationPickCallback(activity, roll, 1.toByte())
                    )
                    // Storing the sheet here is what gates the next open in the check above.
                    activity.pendingSheet = sheet
                }
                return Unit
            }
            7 -> {
                val labId = roll.labId
                // A null or blank lab id opens the lab list with the activity's rollId so a lab
                // can be chosen. Any other id starts a development order with that lab for
                // roll.id.
                if (labId == null || labId.isBlank()) {
                    activity.startActivity(
                        Intent(activity, NativeLabListActivity::class.java)
                            .putExtra("com.selrotec.extra.LAB_LIST_ROLL_ID", activity.rollId)
                    )
                } else {
                    SelrotecHelpers2.launchDevOrder(activity, roll.id, labId)
                }
                return Unit
            }
            8 -> {
                activity.showMetadataSheet(roll)
                return Unit
            }
            9 -> {
                val id = roll.id
                val intent = Intent(activity, NativeCreateFilmRollActivity::class.java)
                // A null roll id is sent as an empty string. The home camera id and name are
                // always sent empty, with source "detail".
                intent.putExtra("com.selrotec.extra.CREATE_ROLL_SOURCE", "detail")
                    .putExtra("com.selrotec.extra.CREATE_ROLL_ROLL_ID", id ?: "")
                    .putExtra("com.selrotec.extra.CREATE_ROLL_HOME_CAMERA_ID", "")
                    .putExtra("com.selrotec.extra.CREATE_ROLL_HOME_CAMERA_NAME", "")
                activity.startActivity(intent)
                return Unit
            }
            10 -> {
                val id = roll.id
                val intent = Intent(activity, NativeCameraPickerActivity::class.java)
                // This opens the camera picker in detail mode, again sending an empty string for a
                // null roll id.
                intent.putExtra("com.selrotec.extra.CAMERA_PICKER_MODE", "detail")
                    .putExtra("com.selrotec.extra.CAMERA_PICKER_ROLL_ID", id ?: "")
                activity.startActivity(intent)
                return Unit
            }
            else -> {
                // Negative codes and codes above 10 fall back to the lens editor, the same as code
                // 3.
                activity.showLensEditor(roll)
                return Unit
            }
        }
    }
}
