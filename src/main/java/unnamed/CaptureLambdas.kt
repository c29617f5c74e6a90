package unnamed

import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.selrotec.NativeConfirmOrderActivity
import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.NativeSelectFilmRollActivity
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.LabSkuInfoDto
import com.selrotec.data.model.LabStoreSpuDto
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * Click actions of the sheets and chips built by [SwitchLambda], each holding four values:
 * kind 7 toggles an add-on SKU of the confirm-order screen, kind 8 saves the roll note typed into
 * the note sheet of the roll detail screen and closes that sheet.
 */
class QuadCaptureLambda(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val kind: Byte,
) : () -> Unit {
    override fun invoke() {
        if (kind.toInt() == 7) {
            val selected = first as SelectedSku?
            val variant = second as LabSkuInfoDto
            val spu = third as LabStoreSpuDto
            val activity = fourth as NativeConfirmOrderActivity
            // Tapping the selected variant clears the choice; any other variant replaces it.
            if (selected?.skuId == variant.id) activity.selectedItems.remove(spu.id) else activity.selectedItems[spu.id] = SelectedSku(variant.id, 1)
            activity.refreshSections()
        } else {
            val activity = first as NativeFilmRollDetailActivity
            val film = second as FilmRollEntity
            @Suppress("UNCHECKED_CAST")
            val input = third as Ref.ObjectRef<TextView?>
            StringPairHandler(activity.viewModel(), 0).invoke(film.id, input.element?.text?.toString()?.trim().orEmpty())
            RefLambda(fourth as Ref.ObjectRef<*>, 3).invoke()
        }
    }
}

/** Closes the sheet held in [sheetRef] (kind 3). */
class RefLambda(private val sheetRef: Ref.ObjectRef<*>, private val kind: Byte) : () -> Unit {
    override fun invoke() {
        (sheetRef.element as? DeferredViewAction)?.runIfEnabled()
    }
}

/** The "choose" row of the scanner model sheet: the selected rolls go back to no scanner model (kind 15). */
class PairCaptureLambda(private val activity: NativeSelectFilmRollActivity, private val labId: String, private val kind: Byte) : () -> Unit {
    override fun invoke() = applyScannerModel(activity, null)
}

/** A model row of the scanner model sheet: the selected rolls get [model] (kind 23). */
class TripleCaptureLambda(
    private val activity: NativeSelectFilmRollActivity,
    private val labId: String,
    private val model: String,
    private val kind: Byte,
) : () -> Unit {
    override fun invoke() = applyScannerModel(activity, model)
}

/** Stores [model] (its catalog id when the catalog knows the name) on the rolls selected on [activity]. */
private fun applyScannerModel(activity: NativeSelectFilmRollActivity, model: String?) {
    val repository = activity.viewModel().repository
    val modelId = model?.let { name -> repository.scannerCatalogSnapshot().firstOrNull { it.name == name }?.id }
    val rolls = activity.currentRolls().filter { it.id in activity.selectedRollIds }
    activity.lifecycleScope.launch {
        for (roll in rolls) {
            repository.updateFilmRoll(roll.copy(developmentScannerModel = model, developmentScannerModelId = modelId))
        }
        activity.loadRollsAndRefresh()
    }
}
