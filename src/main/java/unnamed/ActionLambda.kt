/*
 * Bundles up to five captured values and a kind tag into one no-argument callback, so a single
 * class can serve as several different UI actions. Each secondary constructor fixes the kind and
 * puts its arguments into the first to fifth slots, sometimes in a different order. invoke
 * switches on the kind and casts the slots back to the types that branch expects. Kinds 3 and 6
 * have no secondary constructor, so callers build them through the primary one, with the slots in
 * the order those branches read them. A kind outside 0–6 is accepted when the object is built and
 * throws only when it is invoked.
 */
package unnamed

import android.content.Context
import android.widget.LinearLayout
import androidx.compose.runtime.MutableState
import com.selrotec.NativeConfirmOrderActivity
import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.LabSkuInfoDto
import com.selrotec.data.model.LabStoreSpuDto
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * The slots are untyped, so the kind tag is the only link between a slot and its type. Building an
 * object with a kind whose branch expects other slot types fails with ClassCastException at invoke
 * time, not at construction.
 */
@Suppress("UNCHECKED_CAST")
class ActionLambda(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val fifth: Any?,
    @JvmField val kind: Byte,
) : Function0<Unit> {

    /**
     * Kind 5 puts the item in first and the list in fourth, which matches the branch that removes
     * first from fourth.
     */
    constructor(
        items: List<*>,
        item: Any?,
        holder: Ref.ObjectRef<*>,
        container: LinearLayout,
        onItemsChanged: Function1<*, *>,
    ) : this(item, holder, container, items, onItemsChanged, 5.toByte())

    /**
     * Kind 4 uses the same slot layout as kind 5, except that first holds the callback that
     * receives the built operator lambda.
     */
    constructor(
        withAction: Function1<*, *>,
        items: List<*>,
        holder: Ref.ObjectRef<*>,
        container: LinearLayout,
        onItemsChanged: Function1<*, *>,
    ) : this(withAction, holder, container, items, onItemsChanged, 4.toByte())

    /**
     * Kind 2 swaps spu and extraParams, so third holds the SPU and fourth holds the SKU list, as
     * the branch reads them.
     */
    constructor(
        formValues: Ref.ObjectRef<*>,
        scannerModel: String,
        extraParams: List<*>,
        spu: LabStoreSpuDto,
        activity: NativeConfirmOrderActivity,
    ) : this(formValues, scannerModel, spu, extraParams, activity, 2.toByte())

    /**
     * Kind 1 moves the view model to first and the scope to second, which is the order the reload
     * branch casts them in.
     */
    constructor(
        scope: CoroutineScope,
        viewModel: FilmRollViewModel,
        managedFilmRows: MutableState<*>,
        editModePhotos: MutableState<*>,
        showChromeIntensity: MutableState<*>,
    ) : this(viewModel, scope, managedFilmRows, editModePhotos, showChromeIntensity, 1.toByte())

    /**
     * Kind 0 keeps the save arguments in parameter order; it runs once the MediaStore write
     * permission has been granted.
     */
    constructor(
        viewModel: FilmRollViewModel,
        context: Context,
        entity: FilmRollEntity,
        photos: List<*>,
        activityRef: Any?,
    ) : this(viewModel, context, entity, photos, activityRef, 0.toByte())

    /**
     * Every branch returns Unit, and the result depends only on the kind and the five slots.
     */
    override operator fun invoke() {
        when (kind.toInt()) {
            0 -> {
                (first as FilmRollViewModel).saveRoll(
                    second as Context,
                    third as FilmRollEntity,
                    fourth as List<FilmRollCreationPhoto>,
                    fifth,
                )
                return Unit
            }

            1 -> {
                // A reload (refresh 1): the repository is not prepared again.
                val load: suspend CoroutineScope.() -> Unit = {
                    LoadStateLambda(
                        1,
                        first as FilmRollViewModel,
                        third as MutableState<Boolean>,
                        fourth as MutableState<String?>,
                        fifth as MutableState<List<Any?>>,
                    )
                }
                CoroutineBuilders.asyncWithDefaults(
                    second as CoroutineScope,
                    null,
                    null,
                    load,
                    3,
                )
                return Unit
            }

            2 -> {
                // The form map is copied, so the map inside formValues stays unchanged, and the
                // copy is what the activity stores.
                val formValues = first as Ref.ObjectRef<Map<String, String>>
                val scannerModel = second as String
                val item = third as LabStoreSpuDto
                val extras = fourth as List<LabSkuInfoDto>
                val activity = fifth as NativeConfirmOrderActivity

                val m = formValues.element.toMutableMap()
                val skuSpecKey = "扫描仪型号"
                m[skuSpecKey] = scannerModel
                // Each key returned by sortSpecKeys for these SKUs and the SPU's spec order is
                // removed from the copy after the scanner entry has been written.
                val specOrder = SkuSpecFilter.sortSpecKeys(extras, item.specParamOrder) as List<String>
                for (spec in specOrder) {
                    m.remove(spec)
                }

                // The map is stored under the item id and the id is dropped from incompleteSpecs
                // before refreshItems runs, so the refresh sees both changes.
                activity.pendingItems[item.id] = m
                activity.incompleteSpecs.remove(item.id)
                activity.refreshItems()
                return Unit
            }

            3 -> {
                val pendingAction = first as Ref.ObjectRef<Function0<*>>
                val activity = second as NativeFilmRollDetailActivity
                val entity = third as FilmRollEntity
                val filmMetaExpanded = fourth as Ref.ObjectRef<*>
                val resetToolbarAutoHide = fifth as Ref.ObjectRef<*>
                // The pending action runs synchronously before the preview toggle is launched on
                // the scope that LifecycleScopes returns for the activity.
                pendingAction.element.invoke()
                CoroutineBuilders.asyncWithDefaults(
                    LifecycleScopes.scopeOf(activity),
                    null,
                    null,
                    ToggleSplitPreviewLambda(activity, entity, filmMetaExpanded, resetToolbarAutoHide),
                    3,
                )
                return Unit
            }

            4 -> {
                val withAction = first as Function1<Any?, Any?>
                val holder = second as Ref.ObjectRef<*>
                val container = third as LinearLayout
                val items = fourth as List<*>
                val onItemsChanged = fifth as Function1<*, *>
                // Instead of acting directly, this branch hands withAction a kind-7 operator
                // lambda built over the same list, holder, container and callback.
                withAction(CompoundOperatorLambda(items, holder, container, onItemsChanged, 7.toByte()))
                return Unit
            }

            5 -> {
                val holder = second as Ref.ObjectRef<*>
                val container = third as LinearLayout
                val items = fourth as MutableList<Any?>
                val onItemsChanged = fifth as Function1<*, *>
                // remove takes out the first element equal to first, or does nothing if none
                // matches, and then the create-roll dialog reopens over the resulting list.
                items.remove(first)
                NativeFilmRollDetailActivity.showCreateRollDialog(holder, container, items, onItemsChanged)
                return Unit
            }

            6 -> {
                val selectedTime = first as Ref.LongRef
                val otherTime = second as Ref.LongRef
                val activity = third as NativeFilmRollDetailActivity
                val firstHolder = fourth as Ref.ObjectRef<*>
                val secondHolder = fifth as Ref.ObjectRef<*>
                // The picker opens at the currently selected time. Its callback is a kind-7
                // RefUpdateLambda over both time refs, the activity and both holders, wrapped in a
                // kind-1 CallbackAdapter.
                val element = selectedTime.element
                val onPicked = RefUpdateLambda(selectedTime, otherTime, activity, firstHolder, secondHolder, 7.toByte())
                PickerDialogs.show(activity, element, CallbackAdapter(onPicked, 1.toByte()))
                return Unit
            }

            // Any kind outside 0–6 is the navigation drawer's own animation lambda.
            else -> throw UnsupportedOperationException("library-internal: NavigationDrawerKt.p")
        }
    }
}
