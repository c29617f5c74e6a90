/*
 * RowBinderLambda is a one-argument function whose invoke treats its argument according to kind.
 * Kinds 0 and 1 add rows for a roll group to a LinearLayout on the development order screen, and
 * kind 2 adds a scanner section. Kind 3 wires callbacks on a LocationPickerView, and any higher
 * kind builds the import mode sheet on the settings screen. Each constructor packs its typed
 * arguments into the generic host, payload, extra and position slots. Every branch returns Unit.
 */
package unnamed

import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import com.selrotec.NativeDevelopmentOrderActivity
import com.selrotec.NativeSettingsActivity
import com.selrotec.R
import com.selrotec.data.model.FilmModel
import com.selrotec.data.model.LabSpuByProcessDto
import kotlin.jvm.internal.Ref

/**
 * Fills a container with rows for the development order and settings screens; [kind] selects which rows.
 */
class RowBinderLambda private constructor(
    private val kind: Byte,
    private val host: Any?,
    private val payload: Any?,
    private val extra: Any?,
    private val position: Int
) : Function1<Any?, Any?> {


    /**
     * Kind 3 stores listener as host, which becomes onNavigateBack, and body as payload, which
     * becomes onSelect. The launcher goes in extra, and initialSec in position, where it is
     * compared with normalRowHeight.
     */
    constructor(listener: Function0<*>, body: Function1<*, *>, initialSec: Int, state: ActivityResultLauncher<Array<String>>) : this(3.toByte(), listener, body, state, initialSec)

    /**
     * Kind 4 stores the container as payload and ref as extra. Position becomes the fourth
     * argument of createText for both footers.
     */
    constructor(activity: NativeSettingsActivity, position: Int, container: LinearLayout, ref: Ref.ObjectRef<*>) : this(4.toByte(), activity, container, ref, position)

    /**
     * The caller picks the kind. Branch 0 expects extra to be a FilmModel or null, and branch 1
     * expects a thumbnail list.
     */
    constructor(activity: NativeDevelopmentOrderActivity, group: RollGroupInfo, extra: Any?, index: Int, kind: Byte) : this(kind, activity, group, extra, index)

    /**
     * Kind 2 swaps the order: the group goes to payload and the SPU to extra.
     */
    constructor(activity: NativeDevelopmentOrderActivity, scope: LabSpuByProcessDto?, group: RollGroupInfo, index: Int) : this(2.toByte(), activity, group, scope, index)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        when (kind.toInt()) {
            0 -> {
                val activity = host as NativeDevelopmentOrderActivity
                val groupData = payload as RollGroupInfo
                val model = extra as FilmModel?
                val layout = p1 as LinearLayout
                NativeDevelopmentOrderActivity.addArrowRow(activity, layout, "品牌型号", groupData.displayName, null, 24)
                // A missing model shows "--" for sensitivity.
                val isoDisplayText = model?.isoDisplayText ?: "--"
                NativeDevelopmentOrderActivity.addArrowRow(activity, layout, "感光度", isoDisplayText, null, 24)
                val frameFormatText = if (groupData.formatText.length == 0) "未设置" else groupData.formatText
                var onClick: RowClickAction? = null
                // In pro mode the frame format row never gets a click action.
                if (!activity.proFlag) {
                    // The frame format stays editable only while the first roll has none of its own
                    val entity = groupData.rolls.firstOrNull()
                    val hasFrameFormat = entity != null && !entity.frameFormat.isNullOrBlank()
                    // A group with no rolls counts as having no frame format, so outside pro mode
                    // its row stays clickable.
                    if (!hasFrameFormat) {
                        onClick = RowClickAction(activity, position, 2)
                    }
                }
                NativeDevelopmentOrderActivity.addArrowRow(activity, layout, "画幅尺寸", frameFormatText, onClick, 8)
                return Unit
            }

            1 -> {
                val activity = host as NativeDevelopmentOrderActivity
                val groupData = payload as RollGroupInfo
                val thumbs = extra as List<*>
                val layout = p1 as LinearLayout
                // The process row is clickable only outside pro mode and uses action code 0.
                NativeDevelopmentOrderActivity.addArrowRow(
                    activity, layout, "冲洗工艺", groupData.processText,
                    if (activity.proFlag) null else RowClickAction(activity, position, 0), 8
                )
                val proFlag = activity.proFlag
                // Outside pro mode the slider always appears. In pro mode it appears only for a
                // nonzero level, so level 0 with proFlag true adds no slider.
                if (!proFlag || groupData.pushPullLevel != 0) {
                    activity.addSliderRow(layout, groupData.pushPullLevel, proFlag, true,
                        RowSelectAction(activity, position, groupData, 0)
                    )
                }
                val spu = activity.spuByItem.get(groupData.id)
                // If the selected static lab has scanner SKUs for this group, the scan row is
                // skipped. With no thumbnails it is skipped as well.
                val hasScanData = activity.isSelrotecStaticSelected() && spu != null && !spu.skusByScanner.isEmpty()
                if (!thumbs.isEmpty() && !hasScanData) {
                    val labelRes = if (activity.isSelrotecStaticLab()) "扫描工艺" else "扫描仪型号"
                    val text = groupData.scanProcessText
                    val scanLabel = text.trim().toString()
                    // If the trimmed text is blank, the row shows a dash in pro mode and a prompt
                    // to choose otherwise.
                    val displayLabel = if (scanLabel.length > 0) scanLabel else if (activity.proFlag) "—" else "去选择"
                    NativeDevelopmentOrderActivity.addArrowRow(activity, layout, labelRes, displayLabel,
                        if (!activity.proFlag) RowClickAction(activity, position, 1) else null, 8
                    )
                }
                return Unit
            }

            2 -> {
                val activity = host as NativeDevelopmentOrderActivity
                val spu = extra as LabSpuByProcessDto
                val groupData = payload as RollGroupInfo
                val dta = p1 as LinearLayout
                val section = LinearLayout(activity)
                // Orientation 1 is vertical, and the section gets 16dp horizontal and 8dp vertical
                // padding.
                section.setOrientation(1)
                section.setPadding(activity.dp(16), activity.dp(8), activity.dp(16), activity.dp(8))
                // The select and long-press actions carry position and group, so their callbacks
                // can tell which group they belong to.
                activity.addScannerSection(section, spu,
                    groupData.displayName, groupData.selectedSpecValues,
                    groupData.selectedSkuId, RowSelectAction(activity, position, groupData, 1),
                    ItemLongPressAction(activity, position, groupData, 25))
                dta.addView(section)
                return Unit
            }

            3 -> {
                val onSelect = host as Function0<Unit>
                val onCancel = payload as Function1<Any?, Unit>
                val buttonLabel = extra as ActivityResultLauncher<Array<String>>
                val view = p1 as LocationPickerView
                view.onNavigateBack = onSelect
                view.onSelect = onCancel
                // Each permission request builds a new LazyActionRunner with code 29 and the
                // launcher.
                view.onRequestPermission = { LazyActionRunner(29, buttonLabel)() }
                // The theme and list are redone only when the row height changes, so repeated
                // calls with the same value skip the refresh.
                if (view.normalRowHeight != position) {
                    view.normalRowHeight = position
                    view.applyTheme()
                    view.refreshList()
                }
                return Unit
            }

            else -> {
                val activity = host as NativeSettingsActivity
                val container = payload as LinearLayout
                val ref = extra as Ref.ObjectRef<*>
                val sheetBuilder = p1 as SheetBuilder
                val importModeHeaderTitle = activity.getString(R.string.import_mode)
                SheetBuilder.addHeader(sheetBuilder, importModeHeaderTitle)
                val root = sheetBuilder.root
                val importModeSheetSubtitle = activity.getString(R.string.import_mode_sheet_subtitle)
                SheetBuilder.addCaption(sheetBuilder, importModeSheetSubtitle)
                sheetBuilder.addSpacer()
                val importModeCopy = activity.getString(R.string.import_mode_copy)
                val importModeReference = activity.getString(R.string.import_mode_reference)
                val items = listOf(AppStores.COPY to importModeCopy, AppStores.REFERENCE to importModeReference)
                // Each mode gets one check row. It is checked when importMode is the same instance
                // as that mode.
                for ((first, second) in items) {
                    val labelText = second
                    activity.addCheckRow(sheetBuilder, labelText, activity.importMode === first,
                        ModelStateRefresher(first, activity, ref, 25))
                }
                sheetBuilder.addSpacer()
                val importModeCopyFooter = activity.getString(R.string.import_mode_copy_footer)
                val _subId = FontWeight2.Regular
                // Both footers use 10f text with regular weight, and only the second gets an 8dp
                // top padding.
                root.addView(sheetBuilder.createText(importModeCopyFooter, 10.0F, _subId, position, 0.0F))
                val importModeReferenceFooter = activity.getString(R.string.import_mode_reference_footer)
                val tvFoot = sheetBuilder.createText(importModeReferenceFooter, 10.0F, _subId, position, 0.0F)
                tvFoot.setPadding(0, activity.dpToPx(8), 0, 0)
                root.addView(tvFoot)
                // The container is assigned before refreshMigrationStatus is called, and it is
                // then added at the bottom of the sheet.
                activity.historyStatusContainer = container
                activity.refreshMigrationStatus()
                root.addView(container)
                return Unit
            }
        }
    }
}
