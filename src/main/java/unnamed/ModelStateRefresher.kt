package unnamed

import android.content.Context
import android.widget.EditText
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.foundation.lazy.LazyListItemProviderKt
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.LazyLayoutPagerKt
import androidx.compose.foundation.relocation.BringIntoViewResponderNode
import androidx.compose.foundation.text.CommonContextMenuAreaKt
import androidx.compose.foundation.text.TextLinkScope
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.material3.ExposedDropdownMenuKt
import androidx.compose.material3.ModalBottomSheetKt
import androidx.compose.material3.SearchBarKt
import androidx.compose.material3.SearchBarValue
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Anchor
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SlotWriter
import androidx.compose.runtime.State
import androidx.compose.runtime.changelist.OperationErrorContext
import androidx.compose.runtime.changelist.OperationKt
import androidx.compose.runtime.internal.AwaiterQueue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.unit.Dp
import com.selrotec.NativeDevelopmentOrderActivity
import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.NativeLabListActivity
import com.selrotec.NativePaywallActivity
import com.selrotec.NativePhotoDetailActivity
import com.selrotec.NativeSelectFilmRollActivity
import com.selrotec.NativeSettingsActivity
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.model.FilmModel
import com.selrotec.data.model.FilmRoll
import com.selrotec.data.model.Lab
import com.selrotec.data.model.Photo
import com.selrotec.data.model.ProductModel
import com.selrotec.data.model.WebDAVProvider
import com.selrotec.data.remote.subscription.PromotionOfferDto
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Runs one of several captured actions; [caseIndex] selects the action and
 * [first], [second] and [third] are its captured values.
 */
class ModelStateRefresher(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val caseIndex: Byte
) : () -> Any? {
    /**
     * Any index outside 0..28 falls through to the last branch. Each branch casts its captured
     * values, so a value of the wrong type throws ClassCastException when the action runs.
     */
    override fun invoke(): Any? = when (caseIndex.toInt()) {
        0 -> AwaiterQueue.a(
            first as AwaiterQueue.Awaiter,
            second as AwaiterQueue,
            third as Ref.IntRef
        )
        1 -> BringIntoViewResponderNode.a(
            first as BringIntoViewResponderNode,
            second as LayoutCoordinates,
            third as Function0<Rect>
        )
        2 -> CommonContextMenuAreaKt.c(
            first as l90,
            second as MutableState<Dp>,
            third as TextFieldSelectionManager
        )
        3 -> CommonContextMenuAreaKt.i(
            first as l90,
            second as MutableState<Offset>,
            third as TextFieldSelectionState
        )
        4 -> ExposedDropdownMenuKt.g(
            first as Function0<Unit>,
            second as String,
            third as SoftwareKeyboardController?
        )
        5 -> {
            val navController = SettingsRedirectGuard(
                first as Context,
                second as MutableState<Boolean>,
                third as MutableState<Boolean>
            )
            // Both registrations on the new object happen before it is returned, so the caller
            // never sees it without them.
            navController.b.s.a(f10())
            navController.b.s.a(sg0())
            navController
        }
        6 -> LazyLayoutPagerKt.e(
            first as State<Int>,
            second as State<Int>,
            third as Function0<Unit>
        )
        7 -> LazyListItemProviderKt.b(
            first as State<Int>,
            second as LazyListState,
            third as LazyItemScopeImpl
        )
        8 -> ModalBottomSheetKt.i(
            first as SheetState,
            second as l90,
            third as Function0<Unit>
        )
        9 -> {
            // Only the "home" value increments the counter; the callback in third runs for every
            // value.
            if (first as String == "home") FilmRollViewModel.increment()
            (third as Function0<Unit>)()
            Unit
        }
        10 -> {
            val featureGate = first as Function2<String, String, Unit>
            val rollState = second as FilmModel
            (third as MutableState<String?>).value = null
            featureGate.invoke("feature_gate", rollState.id)
            Unit
        }
        11 -> {
            val coroutineScope = first as l90
            val rollId = second as FilmRollViewModel
            val rollState = third as FilmPickerView
            tn.b(coroutineScope, null, null, SuspendTaskLambda(rollId, rollState, null, 19.toByte()), 3)
            Unit
        }
        12 -> {
            val rollId = first as Ref.ObjectRef<String?>
            val lab = second as Ref.ObjectRef<String?>
            val rollState = third as NativeDevelopmentOrderActivity
            // Both parts are trimmed and null counts as empty, so " Kodak " and "Portra" give
            // "Kodak Portra", "Kodak" and null give "Kodak", and two empty parts give "".
            val rollKey = (rollId.element ?: "").trim()
            val modelId = (lab.element ?: "").trim()
            val labName: String
            when {
                rollKey.isNotEmpty() && modelId.isNotEmpty() -> labName = "$rollKey $modelId"
                rollKey.isNotEmpty() -> labName = rollKey
                else -> labName = modelId
            }
            // With a selection and a valid index, the selected item is renamed; otherwise the name
            // goes to frameSpec.
            if (rollState.hasSelectedIds() && rollState.selectedIndex >= 0) {
                val updated = rollState.items.toMutableList()
                // The list is copied, changed, and then reassigned, so the property setter
                // receives a new list rather than an in-place edit.
                updated[rollState.selectedIndex] = updated[rollState.selectedIndex].copy(displayName = labName)
                rollState.items = updated
                rollState.skuAdjusted = true
                // Resetting to -1 makes the next call write frameSpec unless an item is selected
                // again.
                rollState.selectedIndex = -1
            } else  {
                rollState.frameSpec = labName
            }
            // The pending sheet is handled before the form is refreshed.
            rollState.pendingSheet?.runIfEnabled()
            rollState.refreshForm()
            Unit
        }
        13 -> {
            val rollId = first as Ref.ObjectRef<DeferredViewAction?>
            val order = second as Function1<List<*>, Unit>
            val sizeAccessory = third as List<*>
            rollId.element?.runIfEnabled()
            // The callback receives a copy from toList, not the captured list itself.
            order.invoke(sizeAccessory.toList())
            Unit
        }
        14 -> {
            val rollId = first as NativeFilmRollDetailActivity
            val rollState = second as FilmRollEntity
            val model = third as RollEditOptions
            rollId.rollViewModel.enqueueCoverUpdate(rollState.modelId, model.coverUrl)
            Unit
        }
        15 -> {
            val rollId = first as NativeFilmRollDetailActivity
            val rollState = second as CameraModelDto
            val modelId = third as String
            tn.b(uq1.C(rollId), null, null, SuspendTaskLambda2(rollId, rollState, modelId, null, 16.toByte()), 3)
            Unit
        }
        16 -> {
            val rollId = first as RollEditOptions
            val rollState = second as HomeRollListView
            val model = third as FilmRollEntity
            if (rollId.failed) {
                // A null model id is reported as an empty string.
                rollState.onModelCoverFailed.invoke(model.modelId ?: "", rollId.coverUrl)
            }
            Unit
        }
        17 -> {
            val rollId = first as HomeRollListView
            val rollState = second as FilmRollEntity
            val model = third as Photo
            rollId.onRequestCloudFallback.invoke(rollState.id, model, rollId.dp(96))
            Unit
        }
        18 -> {
            val rollId = first as NativeLabListActivity
            val rollState = second as LabShopRegionOption
            val model = third as DeferredViewAction
            rollId.getPrefs().edit().apply {
                // " jp " is stored as "JP". Locale.ROOT keeps case mapping independent of the
                // device language. A blank code removes the key instead of storing an empty
                // string.
                val normalized = rollState.code.trim().uppercase(Locale.ROOT)
                if (normalized.isEmpty()) remove("lab_list_shop_region_code")
                else putString("lab_list_shop_region_code", normalized)
                // apply() writes to disk asynchronously; the in-memory preferences update at once.
                apply()
            }
            model.runIfEnabled()
            Unit
        }
        19 -> {
            val rollId = first as NativePaywallActivity
            val rollState = second as ProductModel
            val model = third as PromotionOfferDto
            rollId.selectedProductId = rollState.id
            // One offer code is kept per product id; a later choice for the same product replaces
            // the earlier one.
            rollId.selectedOfferCodes[rollState.id] = model.code
            rollId.refreshUi()
            Unit
        }
        20 -> {
            val rollId = first as Ref.ObjectRef<EditText?>
            val rollState = second as Ref.ObjectRef<Photo?>
            val model = third as NativePhotoDetailActivity
            // The tracker is updated before the notes are read, even when nothing ends up saved.
            PhotoEditTracker.state.updateAndGet(PhotoEditTrackerUpdate())
            val notesField = rollId.element
                ?: throw UninitializedPropertyAccessException("lateinit property notesField has not been initialized")
            // Blank input becomes null, so an empty field and a missing note compare equal and
            // cause no save.
            val skipFrameCount = notesField.text.toString().trim().ifEmpty { null }
            // A copy is passed to l0 only when the notes differ. The photo must be set here, or
            // `!!` throws.
            if (rollState.element!!.shootingNotes != skipFrameCount) {
                model.l0(rollState.element!!.copy(shootingNotes = skipFrameCount))
            }
            Unit
        }
        21 -> {
            val rollId = first as DismissGuard
            val rollState = second as Function1<Boolean, Unit>
            val model = third as Function0<Unit>
            // While blocked, neither callback runs.
            if (!rollId.blocked) {
                rollState.invoke(false)
                model.invoke()
            }
            Unit
        }
        22 -> {
            val rollId = first as NativeSelectFilmRollActivity
            val rollState = second as String
            val lab = third as Lab
            // A new sheet opens only when no current sheet is enabled. Storing the new sheet in
            // disposable makes repeated taps do nothing until that sheet is no longer enabled.
            if (rollId.disposable?.enabled != true) {
                val favoriteModels = rollId.currentRolls().firstOrNull { it.id == rollState }
                if (favoriteModels != null) {
                    val scanners = lab.scannerModels?.takeIf { it.isNotEmpty() }
                    // A lab with no scanner models gets a single fixed fallback name.
                    val scannerNames = if (scanners == null) listOf("相机翻拍") else {
                        val favorite = CameraModelStore.preferredScannerNames(favoriteModels)
                        (if (favorite.isNotEmpty()) MspHelper.filterSupportedScanners(favorite, scanners) else scanners.map { it.name })
                    }
                    val currentRoll = rollId.rollStates[rollState]
                    val model = currentRoll?.scanProcessText.orEmpty()
                    val skipFrameCount1 = rollId
                    val model1 = NoteLambda(model, scannerNames, skipFrameCount1, rollState, 12.toByte())
                    rollId.disposable = BottomSheets.showBottomSheet(skipFrameCount1, null, 0, null, null, null, model1, 510)
                }
            }
            Unit
        }
        23 -> {
            val rollId = first as NativeSelectFilmRollActivity
            val rollState = second as String
            val model = third as String
            // The note is saved before the sheet is dismissed.
            rollId.updateRollNote(rollState, model)
            rollId.disposable?.runIfEnabled()
            Unit
        }
        24 -> {
            val rollId = first as NativeSelectFilmRollActivity
            val rollState = second as FilmRoll
            val model = third as String
            rollId.viewModel.enqueueCoverUpdate(rollState.modelId, model)
            Unit
        }
        25 -> {
            val rollId = first as AppStores
            val rollState = second as NativeSettingsActivity
            val model = third as Ref.ObjectRef<() -> Unit>
            // COPY takes its own path. Every other mode is persisted under "photo_import_mode",
            // resets the pending copy count, rebuilds the list, and then runs the callback.
            if (rollId == AppStores.COPY) rollState.switchToCopyMode()
            else {
                rollState.importMode = rollId
                rollState.getSharedPreferences("selrotec_prefs", 0)
                    .edit().putString("photo_import_mode", rollId.prefValue).apply()
                rollState.pendingCopyCount = 0
                rollState.rebuildList()
                // The callback must be assigned before this runs, or `!!` throws.
                model.element!!.invoke()
            }
            Unit
        }
        26 -> {
            val rollId = first as WebDavFormView
            val rollState = second as WebDAVProvider
            val model = third as Ref.ObjectRef<() -> Unit>
            // The provider is assigned before the refresh so the refresh reads the new value.
            rollId.provider = rollState
            rollId.refreshProvider()
            model.element!!.invoke()
            Unit
        }
        27 -> OperationKt.a(
            first as Anchor,
            second as SlotWriter,
            third as OperationErrorContext
        )
        28 -> SearchBarKt.v(
            first as SearchBarValue,
            second as AnimationSpec<Float>,
            third as AnimationSpec<Float>
        )
        else -> TextLinkScope.e(
            first as TextLinkScope,
            second as AnnotatedString.Range<LinkAnnotation>,
            third as UriHandler
        )
    }
}
