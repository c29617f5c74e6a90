/*
 * A single function object serving five roles picked by kind. The constructors store their
 * arguments into eight untyped slots in differing orders, and invoke casts the slots back
 * according to kind, with p1 as the container or input for that role. Kinds 0, 2 and 4 add one
 * chip or icon per SpecGroup option, marking the option equal to the selected value under the
 * group name. Kind 1 builds the format and size pickers of a detail form. Kind 3 launches a
 * loading task for a string. Any other kind computes a navigation ContentTransform, tracking a
 * z-index per route.
 */
package unnamed

import android.widget.LinearLayout
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import com.selrotec.NativeConfirmOrderActivity
import com.selrotec.NativeDevelopmentOrderActivity
import com.selrotec.NativeSelectFilmRollActivity
import com.selrotec.data.model.LabStoreSpuDto
import com.selrotec.data.model.SkusByScannerDto
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

class RenderLambda private constructor(
    val kind: Byte,
    val subject: Any?,
    val selection: Any?,
    val owner: Any?,
    val extra: Any?,
    val detail: Any?,
    val entries: Any?,
    val handler: Any?,
) : (Any?) -> Any {

    /**
     * The caller chooses kind; invoke reads this layout as kind 2 or 4. The slots are filled as
     * follows: selected into selection, activity into owner, theme into extra, skus into detail,
     * options into entries, and onSelected into handler.
     */
    constructor(
        specGroup: SpecGroup,
        activity: BaseNativeActivity,
        selected: Map<*, *>,
        theme: ThemeColors,
        options: List<*>,
        skus: SkusByScannerDto,
        onSelected: Function2<*, *, *>,
        kind: Byte,
    ) : this(kind, specGroup, selected, activity, theme, skus, options, onSelected)

    /**
     * Fixed kind 1. The slots are filled as follows: activity into subject, categoryName into
     * selection, selectedSize into owner, selectedFormat into extra, productName into detail, list
     * into entries, and theme into handler.
     */
    constructor(
        activity: NativeDevelopmentOrderActivity,
        categoryName: Ref.ObjectRef<*>,
        selectedSize: Ref.ObjectRef<*>,
        selectedFormat: String,
        productName: String,
        list: List<*>,
        theme: ThemeColors,
    ) : this(1, activity, categoryName, selectedSize, selectedFormat, productName, list, theme)

    /**
     * General layout used by kind 3 and the transition branch. The caller chooses kind and stores
     * each argument in the slot of the same name.
     */
    constructor(
        subject: Any?,
        owner: Any?,
        selection: Any?,
        entries: Any?,
        extra: Any?,
        detail: State<*>,
        handler: MutableState<*>,
        kind: Byte,
    ) : this(kind, subject, selection, owner, extra, detail, entries, handler)

    /**
     * Fixed kind 0. The slots are filled as follows: selected into selection, activity into owner,
     * skus into extra, store into detail, options into entries, and line into handler.
     */
    constructor(
        specGroup: SpecGroup,
        activity: NativeConfirmOrderActivity,
        selected: Ref.ObjectRef<*>,
        options: List<*>,
        store: LabStoreSpuDto,
        skus: List<*>,
        line: AddonServiceSelection,
    ) : this(0, specGroup, selected, activity, skus, store, options, line)

    override operator fun invoke(p1: Any?): Any {
        return when (kind.toInt()) {
            0 -> {
                val specGroup = subject as SpecGroup
                val activity = owner as NativeConfirmOrderActivity
                val selected = selection as Ref.ObjectRef<Map<String, String>>
                val list = entries as List<Any?>
                val store = detail as LabStoreSpuDto
                val skus = extra as List<Any?>
                val line = handler as AddonServiceSelection
                val container = p1 as ConfirmOptionFlowLayout
                val dataResponse = NativeConfirmOrderActivity.DEFAULT_STATE
                // Each option becomes a chip that is checked when it equals the value stored under
                // the group name in the shared selection map. Clicks go to SpecOptionClickAction,
                // which receives the same ObjectRef.
                for (value in specGroup.options as List<String>) {
                    val chip = activity.createChip(
                        value, selected.element[specGroup.name] == value,
                        SpecOptionClickAction(specGroup, value, list, selected, activity, store, skus, line))
                    container.addView(chip)
                }
                Unit
            }
            1 -> {
                val activity = subject as NativeDevelopmentOrderActivity
                val categoryName = selection as Ref.ObjectRef<String>
                val selectedSize = owner as Ref.ObjectRef<String>
                val selectedFormat = extra as String
                val productName = detail as String
                val list = entries as List<Any?>
                val theme = handler as ThemeColors
                val container = p1 as DetailFormUtils
                val formatRow = OptionFlowLayout(activity)
                val sizeButton = LinearLayout(activity)
                // 1 is LinearLayout.VERTICAL, so the size buttons stack vertically.
                sizeButton.orientation = 1
                // Seeds the selected size from categoryName's current element before the pickers
                // are built from it.
                NativeDevelopmentOrderActivity.updateSelectedSize(categoryName, selectedSize, selectedFormat,
                    productName, list, categoryName.element)
                NativeDevelopmentOrderActivity.refreshFormatPickers(formatRow, list, activity, categoryName, theme,
                    sizeButton, container, selectedSize, selectedFormat, productName)
                // The aspect label is added first, then the format row and the size column, so
                // they appear in that order in the form root.
                DetailFormUtils.addAspectLabel(container)
                val root = container.root
                root.addView(formatRow)
                root.addView(sizeButton)
                DetailFormUtils.addCancelSaveRow(
                    container,
                    ClickListener(activity, 19),
                    ModelStateRefresher(categoryName, selectedSize, activity, 12)
                )
                Unit
            }
            2 -> {
                val specGroup = subject as SpecGroup
                val activity = owner as NativeDevelopmentOrderActivity
                val selected = selection as Map<String, String>
                val theme = extra as ThemeColors
                val onSelected = entries as List<Any?>
                val skus = detail as SkusByScannerDto
                val list = handler as Function2<Any, Any, Unit>
                val container = p1 as OptionFlowLayout
                // Same pattern as kind 0, but built with createIcon and DispatchAction over a
                // plain selection map, not a Ref.
                for (value in specGroup.options as List<String>) {
                    val button = activity.createIcon(value, selected[specGroup.name] == value, theme,
                        DispatchAction(specGroup, value, onSelected, selected, skus, list, 2))
                    container.addView(button)
                }
                Unit
            }
            3 -> {
                // Kind 3 takes the string from p1, launches a FilmTaskLambda in the scope, and
                // returns Unit without waiting for it.
                val scope = subject as CoroutineScope
                val page = owner as Mutex
                val payload = selection as MutableState<SkusByScannerDto?>
                val skus = entries as MutableState<List<Any?>?>
                val loading = extra as FilterState
                val loadMoreError = detail as MutableState<String?>
                val product = handler as MutableIntState
                val sku = p1 as String
                val repository = FilmTaskLambda(page, payload, skus, loading,
                    sku, loadMoreError, product, null, 5)
                CoroutineLauncher.launch(scope, null, null, repository, 3)
                Unit
            }
            4 -> {
                val specGroup = subject as SpecGroup
                val activity = owner as NativeSelectFilmRollActivity
                val selected = selection as Map<String, String>
                val theme = extra as ThemeColors
                val choices = entries as List<Any?>
                val onSelected = detail as SkusByScannerDto
                val list = handler as BoundActionCallback
                val container = p1 as FilmRollOptionFlowLayout
                // Same chip pattern again, using the film-roll activity and a DispatchAction
                // tagged 4.
                for (value in specGroup.options as List<String>) {
                    val chip = activity.createChip(value, selected[specGroup.name] == value, theme,
                        DispatchAction(specGroup, value, choices, selected, onSelected, list, 4))
                    container.addView(chip)
                }
                Unit
            }
            else -> {
                val topOpaque = subject as StringFloatMap
                val ratios = owner as NavigatorProvider
                val enterProvider = selection as (AnimatedContentTransitionScope<*>) -> EnterTransition
                val enterAnimation = entries as (AnimatedContentTransitionScope<*>) -> ExitTransition
                val resizeProvider = extra as (AnimatedContentTransitionScope<*>) -> SizeTransform
                val topRoutes = detail as State<List<NavBackStackEntry>>
                val baseOpaque = handler as MutableState<Boolean>
                val entry = p1 as AnimatedContentTransitionScope<NavBackStackEntry>
                // A transition whose initial entry is not in the current list of top routes gets
                // no enter or exit animation.
                if (topRoutes.value.contains(entry.initialState)) {
                    val route = entry.initialState.route
                    val index = topOpaque.findIndex(route)
                    val baseIndex = if (index >= 0) {
                        topOpaque.values[index]
                    } else {
                        val fallback = 0.0f
                        // The first time a route is seen, it is recorded at z-index 0.
                        topOpaque.put(route, fallback)
                        fallback
                    }
                    // Example: if the initial route is stored at 2, navigating forward to another
                    // route gives it 3, while popping or a true baseOpaque gives it 1. Staying on
                    // the same route keeps 2.
                    val zIndex = if (entry.targetState.route == route) {
                        baseIndex
                    } else {
                        // Popping or back navigation moves the incoming screen below the current one.
                        val syntheticDelta = if (ratios.isPopping.value as Boolean || baseOpaque.value as Boolean) {
                            -1.0f
                        } else {
                            1.0f
                        }
                        baseIndex + syntheticDelta
                    }
                    // The target's z-index is stored so the next transition starting from it
                    // builds on this value.
                    topOpaque.put(entry.targetState.route, zIndex)
                    ContentTransform(enterProvider(entry), enterAnimation(entry), zIndex,
                        resizeProvider(entry))
                } else {
                    EnterTransition.None.togetherWith(ExitTransition.None)
                }
            }
        }
    }
}
