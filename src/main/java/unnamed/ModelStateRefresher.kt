/*
 * ModelStateRefresher is a zero-argument function object that runs one of several small UI
 * actions, chosen by a byte selector when invoke is called. Each working case casts its three
 * captured values to the types it expects. Those values are activities, views, Ref holders, models
 * and callbacks. The actions edit screen state, write shared preferences, queue view-model work or
 * save photo edits, and most finish by calling a refresh method or a captured callback. A value of
 * the wrong type for its case fails with ClassCastException only when invoke runs. Several
 * selectors carry no action and always throw.
 */
package unnamed

import android.content.Context
import android.widget.EditText
import kotlinx.coroutines.CoroutineScope
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.AnnotatedString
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
     * Every working branch returns Unit. The byte is widened to Int, so 12 picks the
     * development-order branch, while negative bytes and values from 29 to 127 fall to the else
     * branch and throw.
     */
    override fun invoke(): Any? = when (caseIndex.toInt()) {
        // Selectors 0 to 8, 27 and 28 have no action and always throw
        // UnsupportedOperationException.
        0 -> throw UnsupportedOperationException("library-internal: AwaiterQueue.a")
        1 -> throw UnsupportedOperationException("library-internal: BringIntoViewResponderNode.a")
        2 -> throw UnsupportedOperationException("library-internal: CommonContextMenuAreaKt.c")
        3 -> throw UnsupportedOperationException("library-internal: CommonContextMenuAreaKt.i")
        4 -> throw UnsupportedOperationException("library-internal: ExposedDropdownMenuKt.g")
        5 -> throw UnsupportedOperationException("library-internal: NavHostControllerKt.createNavController")
        6 -> throw UnsupportedOperationException("library-internal: LazyLayoutPagerKt.e")
        7 -> throw UnsupportedOperationException("library-internal: LazyListItemProviderKt.b")
        8 -> throw UnsupportedOperationException("library-internal: ModalBottomSheetKt.i")
        9 -> {
            // The counter is bumped only for the route string "home", but the third callback runs
            // for every route.
            if (first as String == "home") FilmRollViewModel.increment()
            (third as Function0<Unit>)()
            Unit
        }
        10 -> {
            // The captured state is cleared to null before the gate callback runs. The callback
            // gets the key "feature_gate" and the film model's id.
            val featureGate = first as Function2<String, String, Unit>
            val rollState = second as FilmModel
            (third as MutableState<String?>).value = null
            featureGate.invoke("feature_gate", rollState.id)
            Unit
        }
        // No caller builds this kind; its captured types are not in the sources.
        11 -> throw UnsupportedOperationException("ModelStateRefresher kind 11 is not built by any caller")
        12 -> {
            // A null Ref is treated as empty before trimming. For example, "Kodak" and " 400 "
            // give "Kodak 400", only the first gives "Kodak", and both empty give an empty string.
            val rollId = first as Ref.ObjectRef<String?>
            val lab = second as Ref.ObjectRef<String?>
            val rollState = third as NativeDevelopmentOrderActivity
            val rollKey = (rollId.element ?: "").trim()
            val modelId = (lab.element ?: "").trim()
            val labName: String
            when {
                rollKey.isNotEmpty() && modelId.isNotEmpty() -> labName = "$rollKey $modelId"
                rollKey.isNotEmpty() -> labName = rollKey
                else -> labName = modelId
            }
            // With a selection and a non-negative index, the chosen item is renamed in a fresh
            // list, skuAdjusted is set, and the index is reset to -1. An index past the end of
            // items throws. Without a selection, the name goes to frameSpec instead.
            if (rollState.hasSelectedIds() && rollState.selectedIndex >= 0) {
                val updated = rollState.items.toMutableList()
                updated[rollState.selectedIndex] = updated[rollState.selectedIndex].copy(displayName = labName)
                rollState.items = updated
                rollState.skuAdjusted = true
                rollState.selectedIndex = -1
            } else  {
                rollState.frameSpec = labName
            }
            // These two steps run on both paths, and the pending sheet is skipped when it is null.
            rollState.pendingSheet?.runIfEnabled()
            rollState.refreshForm()
            Unit
        }
        13 -> {
            val rollId = first as Ref.ObjectRef<DeferredViewAction?>
            val order = second as Function1<List<*>, Unit>
            val sizeAccessory = third as List<*>
            // The callback receives a copy made by toList, so later changes to the captured list
            // do not reach it.
            rollId.element?.runIfEnabled()
            order.invoke(sizeAccessory.toList())
            Unit
        }
        // No caller builds this kind; its captured types are not in the sources.
        14 -> throw UnsupportedOperationException("ModelStateRefresher kind 14 is not built by any caller")
        // No caller builds this kind; its captured types are not in the sources.
        15 -> throw UnsupportedOperationException("ModelStateRefresher kind 15 is not built by any caller")
        // No caller builds this kind; its captured types are not in the sources.
        16 -> throw UnsupportedOperationException("ModelStateRefresher kind 16 is not built by any caller")
        17 -> {
            val rollId = first as HomeRollListView
            val rollState = second as FilmRollEntity
            val model = third as Photo
            // The call forwards the entity's id, the photo and the result of dp(96).
            rollId.onRequestCloudFallback.invoke(rollState.id, model, rollId.dp(96))
            Unit
        }
        18 -> {
            val rollId = first as NativeLabListActivity
            val rollState = second as LabShopRegionOption
            val model = third as DeferredViewAction
            rollId.getPrefs().edit().apply {
                // The code is uppercased with Locale.ROOT so the stored value does not depend on
                // the device locale: " us " becomes "US". A blank code removes the key instead of
                // storing an empty string.
                val normalized = rollState.code.trim().uppercase(Locale.ROOT)
                if (normalized.isEmpty()) remove("lab_list_shop_region_code")
                else putString("lab_list_shop_region_code", normalized)
                apply()
            }
            // The captured action runs only after the preference edit has been applied.
            model.runIfEnabled()
            Unit
        }
        19 -> {
            val rollId = first as NativePaywallActivity
            val rollState = second as ProductModel
            val model = third as PromotionOfferDto
            // The product is selected and its offer code is recorded under the product id,
            // replacing any earlier code. Only then is the UI refreshed.
            rollId.selectedProductId = rollState.id
            rollId.selectedOfferCodes[rollState.id] = model.code
            rollId.refreshUi()
            Unit
        }
        20 -> {
            val rollId = first as Ref.ObjectRef<EditText?>
            val rollState = second as Ref.ObjectRef<Photo?>
            val model = third as NativePhotoDetailActivity
            PhotoEditTracker.state.updateAndGet(PhotoEditTrackerUpdate())
            // A null Ref here throws the same exception an unset lateinit property would.
            val notesField = rollId.element
                ?: throw UninitializedPropertyAccessException("lateinit property notesField has not been initialized")
            // Whitespace-only notes become null, so clearing the field on a photo that has no
            // notes saves nothing.
            val skipFrameCount = notesField.text.toString().trim().ifEmpty { null }
            // A copy is saved through the screen's updatePhoto only when the notes differ. The photo must be set here, or
            // `!!` throws.
            if (rollState.element!!.shootingNotes != skipFrameCount) {
                model.updatePhoto(rollState.element!!.copy(shootingNotes = skipFrameCount))
            }
            Unit
        }
        // No caller builds this kind; its captured types are not in the sources.
        21 -> throw UnsupportedOperationException("ModelStateRefresher kind 21 is not built by any caller")
        // No caller builds this kind; its captured types are not in the sources.
        22 -> throw UnsupportedOperationException("ModelStateRefresher kind 22 is not built by any caller")
        23 -> {
            val rollId = first as NativeSelectFilmRollActivity
            val rollState = second as String
            val model = third as String
            // The note is updated before the optional disposable runs.
            rollId.updateRollNote(rollState, model)
            rollId.disposable?.runIfEnabled()
            Unit
        }
        24 -> {
            val rollId = first as NativeSelectFilmRollActivity
            val rollState = second as FilmRoll
            val model = third as String
            // The cover update is queued under the roll's modelId, not the roll object itself.
            rollId.viewModel.enqueueCoverUpdate(rollState.modelId, model)
            Unit
        }
        25 -> {
            val rollId = first as AppStores
            val rollState = second as NativeSettingsActivity
            val model = third as Ref.ObjectRef<() -> Unit>
            // COPY is handed to switchToCopyMode, and the captured callback is not run for it. Any
            // other mode is stored on the screen and persisted under "photo_import_mode" in
            // private preferences (mode 0). The copy count is then reset, the list rebuilt, and
            // the callback invoked. That callback's Ref must be set, or `!!` throws.
            if (rollId == AppStores.COPY) rollState.switchToCopyMode()
            else {
                rollState.importMode = rollId
                rollState.getSharedPreferences("selrotec_prefs", 0)
                    .edit().putString("photo_import_mode", rollId.prefValue).apply()
                rollState.pendingCopyCount = 0
                rollState.rebuildList()
                model.element!!.invoke()
            }
            Unit
        }
        26 -> {
            val rollId = first as WebDavFormView
            val rollState = second as WebDAVProvider
            val model = third as Ref.ObjectRef<() -> Unit>
            // The provider is assigned before refreshProvider reads it. The callback Ref must be
            // set, or `!!` throws.
            rollId.provider = rollState
            rollId.refreshProvider()
            model.element!!.invoke()
            Unit
        }
        27 -> throw UnsupportedOperationException("library-internal: OperationKt.a")
        28 -> throw UnsupportedOperationException("library-internal: SearchBarKt.v")
        else -> throw UnsupportedOperationException("library-internal: TextLinkScope.e")
    }
}
