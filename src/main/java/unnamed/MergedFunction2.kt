package unnamed

import android.graphics.RectF
import android.os.Build

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.foundation.ScrollKt
import androidx.compose.foundation.draganddrop.DragAndDropSourceNode
import androidx.compose.foundation.gestures.Scrollable2DNode
import androidx.compose.foundation.gestures.ScrollableNode
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.layout.WrapContentElement
import androidx.compose.foundation.text.BasicTextKt
import androidx.compose.foundation.text.CommonContextMenuAreaKt
import androidx.compose.foundation.text.LongPressTextDragObserverKt
import androidx.compose.foundation.text.TextContextMenuItems
import androidx.compose.foundation.text.TextDragObserver
import androidx.compose.foundation.text.contextmenu.data.TextContextMenuItem
import androidx.compose.foundation.text.contextmenu.internal.DefaultTextContextMenuDropdownProvider_androidKt
import androidx.compose.foundation.text.input.internal.TextFieldDecoratorModifierNode
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState
import androidx.compose.foundation.text.selection.Selectable
import androidx.compose.foundation.text.selection.SelectionRegistrar
import androidx.compose.foundation.text.selection.SelectionRegistrarImpl
import androidx.compose.material3.DatePickerKt
import androidx.compose.material3.IconButtonKt
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheetKt
import androidx.compose.material3.SheetState
import androidx.compose.material3.SliderKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.MovableContent
import androidx.compose.runtime.MovableContentKt
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.RememberManager
import androidx.compose.runtime.Updater
import androidx.compose.runtime.saveable.RememberSaveableKt
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.runtime.snapshots.SnapshotStateObserver
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.draganddrop.DragAndDropStartTransferScope
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.layer.GraphicsLayerKt
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.ClipMetadata
import androidx.compose.ui.text.AndroidParagraph
import androidx.compose.ui.text.TextInclusionStrategy
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnitKt

import com.selrotec.NativeCreateFilmRollConfirmActivity
import com.selrotec.NativeDevelopmentOrderActivity
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.FilmModel
import com.selrotec.data.model.LensRef
import com.selrotec.ui.gallery.NativeMediaStoreGalleryActivity
import com.selrotec.util.UpdateManager.UpdateInfo

import kotlin.TuplesKt
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlin.ranges.RangesKt
import kotlin.text.StringsKt

/**
 * Several two-argument lambdas merged into one class; [kind] selects which body runs
 * and [target] holds its captured value.
 */
class MergedFunction2(val kind: Byte, val target: Any?) : Function2<Any?, Any?, Any?> {
    /**
     * Builds the kind-8 comparator, with uuids captured as the order list that labels are computed
     * from.
     */
    constructor(viewModel: FilmRollViewModel, uuids: List<String>) : this(8, uuids)

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Each branch casts target, p1 and p2 to its own types. A wrong kind for the arguments
        // throws ClassCastException, and any unlisted kind falls through to the Alignment branch.
        return when (kind.toInt()) {
            0 -> {
                val strategy = target as TextInclusionStrategy
                AndroidParagraph.a(strategy, p1 as RectF, p2 as RectF)
            }

            1 -> {
                val self = target as FileSortOrder
                val left = p1 as FileEntry
                val right = p2 as FileEntry
                // Directories always come before files, whatever the sort order.
                if (left.file.isDirectory != right.file.isDirectory) {
                    // Directories sort before files
                    if (left.file.isDirectory) -1 else 1
                } else {
                    when (self) {
                        FileSortOrder.NAME_ASCENDING -> FileComparators.compareByName(left, right, true)
                        FileSortOrder.NAME_DESCENDING -> FileComparators.compareByName(left, right, false)
                        FileSortOrder.MODIFIED_ASCENDING -> FileComparators.compareByModified(left, right, true)
                        else -> FileComparators.compareByModified(left, right, false)
                    }
                }
            }

            2 -> {
                val registrar = target as SelectionRegistrar
                BasicTextKt.u(registrar, p1 as SaverScope, p2 as Long)
            }

            3 -> {
                val menuOwner = target as ContextMenuOwner
                CommonContextMenuAreaKt.f(menuOwner, p1 as TextFieldSelectionState, p2 as TextContextMenuItems)
            }

            4 -> {
                val frameManager = target as RememberManager
                ComposerKt.a(frameManager, p1 as Int, p2)
            }

            5 -> {
                val spec = target as FiniteAnimationSpec<IntSize>
                DatePickerKt.j(spec, p1 as IntSize, p2 as IntSize)
            }

            6 -> {
                val item = target as TextContextMenuItem
                DefaultTextContextMenuDropdownProvider_androidKt.c(item, p1 as Composer, p2 as Int)
            }

            7 -> {
                val sourceNode = target as DragAndDropSourceNode
                DragAndDropSourceNode.a(sourceNode, p1 as DragAndDropStartTransferScope, p2 as Offset)
            }

            8 -> {
                val order = target as List<String>
                val rollA = p1 as FilmRollEntity
                val rollB = p2 as FilmRollEntity
                val labelA = FilmRollViewModel.sortLabel(rollA, order)
                // Rolls are ordered by their label under the uuid order. A zero result falls back
                // to createdAt, newest first.
                val compareByLabel = StringsKt.m(labelA, FilmRollViewModel.sortLabel(rollB, order))
                // Equal labels: newest roll first
                if (compareByLabel == 0) rollB.createdAt.compareTo(rollA.createdAt) else compareByLabel
            }

            9 -> {
                val dragObserver = target as TextDragObserver
                LongPressTextDragObserverKt.a(dragObserver, p1 as PointerInputChange, p2 as Offset)
            }

            10 -> {
                val sheetState = target as SheetState
                ModalBottomSheetKt.j(sheetState, p1 as IntSize, p2 as Constraints)
            }

            11 -> {
                val content = target as MovableContent<Any>
                MovableContentKt.p(content, p1 as Composer, p2 as Int)
            }

            12 -> {
                val values = target as LinkedHashMap<String, FilmModel>
                val entryA = p1 as Map.Entry<String, Int>
                val entryB = p2 as Map.Entry<String, Int>
                // Counts are compared in reverse, so entries with higher counts sort first.
                val countA = entryB.value
                val countB = entryA.value
                val count = countA.compareTo(countB)
                // On equal counts, entries order by display name. A key missing from values falls
                // back to the raw key.
                if (count == 0) {
                    val nameA = values[entryA.key]?.displayName ?: entryA.key
                    val nameB = values[entryB.key]?.displayName ?: entryB.key
                    nameA.compareTo(nameB)
                } else {
                    count
                }
            }

            13 -> {
                val activity = target as NativeCreateFilmRollConfirmActivity
                val lensId = p1 as String?
                val modeKey = p2 as String?
                activity.dismissLensDialog()
                // A null or blank id is ignored, and an id already in selectedLenses is not added
                // twice.
                val id = lensId?.trim().orEmpty()
                if (id.isNotEmpty() && activity.selectedLenses.none { it.id == id }) {
                    // A new list is assigned instead of mutating the old one. A null mode key
                    // becomes empty.
                    activity.selectedLenses = activity.selectedLenses + LensRef(id, modeKey?.trim().orEmpty())
                    // Lenses are only re-rendered when the list actually changed.
                    activity.renderLenses()
                }
                Unit
            }

            14 -> {
                val activity = target as NativeDevelopmentOrderActivity
                val orders = p1 as Map<String, DevelopmentOption>
                val statuses = p2 as String?
                activity.selections = orders
                activity.selectedKey = statuses
                activity.updateSummary()
                activity.render()
                Unit
            }

            15 -> {
                val activity = target as NativeMediaStoreGalleryActivity
                val result = p1 as GallerySource
                val filmable = p2 as Boolean
                activity.source = result
                activity.filmableOnly = filmable
                // The loading state is rendered before the load is launched, so the loading UI
                // appears before any results.
                activity.isLoading = true
                activity.render()
                // The load runs asynchronously after render returns, and this lambda does not wait
                // for it.
                Launcher.launch(Scopes.lifecycleScopeOf(activity), null, null, MergedCoroutineBlock(activity, null, 25), 3)
                Unit
            }

            16 -> {
                val page = target as ProDevicesController
                val composer = p1 as Composer
                val changed = p2 as Int
                // Following the Compose changed-flags convention, low bits equal to 2 mean the
                // arguments are unchanged. If the composer also allows skipping, the whole body is
                // skipped.
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(
                            -577345219,
                            changed,
                            -1,
                            "com.selrotec.ui.paywall.ProDevicesScreen.<anonymous>.<anonymous> (ProDevicesScreen.kt:77)",
                        )
                    }
                    // The click handler is rebuilt only when page is a different instance or
                    // nothing has been remembered yet. Otherwise IconButton receives the same
                    // lambda on every recomposition.
                    val captured = composer.changedInstance(page)
                    val value = composer.rememberedValue()
                    val handler = if (captured || value == Composer.Companion.Empty) {
                        val newValue = MergedAction(page, 2)
                        composer.updateRememberedValue(newValue)
                        newValue
                    } else {
                        value
                    }
                    IconButtonKt.IconButton(
                        handler as Function0<Unit>,
                        null,
                        false,
                        null,
                        null,
                        null,
                        ProDevicesSingletons.iconContent as Function2<*, *, *>,
                        composer,
                        1572864,
                        62,
                    )
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }

            17 -> {
                val saver = target as Saver<Any, Any>
                val saveScope = p1 as SaverScope
                val state = p2 as MutableState<Any>
                RememberSaveableKt.c(saver, saveScope, state)
            }

            18 -> {
                val node = target as BlurLayerNode
                val contentDrawScope = p1 as DrawScope
                val graphicsLayer = p2 as GraphicsLayer
                val contentLayer = node.state
                val mode = contentLayer.alpha
                val scrimBrush = contentLayer.gradient
                if (scrimBrush != null) {
                    val contentModifier = contentLayer
                    // From API 33 the gradient is handed to a single render effect, and no stripes
                    // are drawn.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        graphicsLayer.renderEffect = BlurEffects.createRenderEffect(
                            contentModifier,
                            0.0f,
                            0.0f,
                            null,
                            0.0f,
                            null,
                            scrimBrush,
                            767,
                        )
                        graphicsLayer.alpha = mode
                        GraphicsLayerKt.drawLayer(contentDrawScope, graphicsLayer)
                    } else {
                        // Older platforms: approximate the gradient blur with stacked stripe layers
                        val scrimId = BlurEffects.tints(contentModifier)
                        val scrimHandler = BlurEffects.noiseFactor(contentModifier)
                        val requestedMargin = BlurEffects.blurRadius(contentModifier)
                        // A NaN blur radius is treated as 0 dp, which also zeroes
                        // refractionDistance.
                        val refractionHeight = if (requestedMargin.isNaN()) {
                            Dp.`constructor-impl`(0.0f)
                        } else {
                            requestedMargin
                        }
                        val refractionDistance =
                            Dp.`constructor-impl`(BlurEffects.radiusScale(contentModifier) * refractionHeight)
                        val pixelStretch = Dp.`constructor-impl`(64.0f)
                        val start = scrimBrush.startIntensity
                        val end = scrimBrush.endIntensity
                        // require throws IllegalArgumentException for intensities outside 0..1,
                        // NaN included.
                        require(start in 0.0f..1.0f)
                        require(end in 0.0f..1.0f)
                        val pixelStretchSize = contentDrawScope.drawContext.density.`toPx-0680j_4`(pixelStretch)
                        val offset = scrimBrush.start
                        val scrollOffset = scrimBrush.end
                        val size = contentDrawScope.`getSize-NH-jbRc`()
                        // Offset packs x in the high 32 bits and y in the low 32 bits as float
                        // bits.
                        val width = java.lang.Float.intBitsToFloat((offset shr 32).toInt())
                        val height = java.lang.Float.intBitsToFloat((offset and 0xFFFFFFFFL).toInt())
                        // Stripe count is the gradient length divided by 64 dp in pixels, rounded
                        // up and never below 2. The end point is first clamped to the draw size.
                        // With start (0,0), end (0,1000), size 800 px high and density 2.5, the
                        // length is 800 / 160, giving 5 and indices 0..5.
                        val stretchCount = Math.ceil(
                            (
                                Math.hypot(
                                    (
                                        RangesKt.coerceAtMost(
                                            java.lang.Float.intBitsToFloat((scrollOffset shr 32).toInt()),
                                            java.lang.Float.intBitsToFloat((size shr 32).toInt()),
                                        ) - width
                                    ).toDouble(),
                                    (
                                        RangesKt.coerceAtMost(
                                            java.lang.Float.intBitsToFloat((scrollOffset and 0xFFFFFFFFL).toInt()),
                                            java.lang.Float.intBitsToFloat((size and 0xFFFFFFFFL).toInt()),
                                        ) - height
                                    ).toDouble(),
                                ).toFloat() / pixelStretchSize
                            ).toDouble(),
                        ).toFloat().toInt().coerceAtLeast(2)
                        // When intensity falls from start to end, the stripes are walked from the
                        // last index down to 0, which reverses the draw order.
                        val interpolationSteps = if (end >= start) {
                            0..stretchCount
                        } else {
                            stretchCount downTo 0
                        }
                        val alphaDirection = interpolationSteps
                        val minAlpha = Math.min(start, end)
                        val maxAlpha = Math.max(start, end)
                        for (index in alphaDirection) {
                            // The stripe alpha follows the eased position index / stretchCount
                            // between start and end intensity.
                            val alpha = Interpolation.lerp(
                                start,
                                end,
                                scrimBrush.easing.transform(index / stretchCount.toFloat()),
                            )
                            // The four colour stops sit at (index - 2), (index - 1), index and
                            // (index + 1) over stretchCount, mapped into the min..max intensity
                            // range. With range 0..1, stretchCount 5 and index 2, they are 0, 0.2,
                            // 0.4 and 0.6, so each stripe is opaque only between its middle two
                            // stops.
                            val previousAlpha = Interpolation.lerp(minAlpha, maxAlpha, (index - 2.0f) / stretchCount.toFloat())
                            val currentAlpha = Interpolation.lerp(minAlpha, maxAlpha, (index - 1.0f) / stretchCount.toFloat())
                            val centerAlpha = Interpolation.lerp(minAlpha, maxAlpha, (index + 0.0f) / stretchCount.toFloat())
                            val nextAlpha = Interpolation.lerp(minAlpha, maxAlpha, (index + 1.0f) / stretchCount.toFloat())
                            val stripeBrush = Brush.Companion.`linearGradient-mHitzGk$default`(
                                Brush.Companion,
                                arrayOf(
                                    TuplesKt.to(
                                        previousAlpha,
                                        Color.`box-impl`(Color.Companion.`getTransparent-0d7_KjU`()),
                                    ),
                                    TuplesKt.to(
                                        currentAlpha,
                                        Color.`box-impl`(Color.Companion.`getBlack-0d7_KjU`()),
                                    ),
                                    TuplesKt.to(
                                        centerAlpha,
                                        Color.`box-impl`(Color.Companion.`getBlack-0d7_KjU`()),
                                    ),
                                    TuplesKt.to(
                                        nextAlpha,
                                        Color.`box-impl`(Color.Companion.`getTransparent-0d7_KjU`()),
                                    ),
                                ),
                                scrimBrush.start,
                                scrimBrush.end,
                                0,
                                8,
                                null,
                            )
                            LayerDrawing.draw(
                                contentModifier,
                                GradientStripeDraw(
                                    contentDrawScope,
                                    graphicsLayer,
                                    node,
                                    refractionDistance,
                                    alpha,
                                    scrimHandler,
                                    scrimId,
                                    stripeBrush,
                                ),
                            )
                        }
                    }
                } else {
                    // Without a gradient, the cached effect is reused and only rebuilt when none
                    // exists yet or a relevant changed flag is set.
                    var effect = node.cachedEffect
                    if (effect == null || (contentLayer.changedFlags and 0xDD6FB) != 0) {
                        effect = BlurEffects.createRenderEffect(
                            contentLayer,
                            0.0f,
                            0.0f,
                            null,
                            0.0f,
                            null,
                            null,
                            1023,
                        )
                        node.cachedEffect = effect
                    }
                    // Effect and alpha must be set on the layer before drawLayer, or the layer
                    // draws with stale values.
                    graphicsLayer.renderEffect = effect
                    graphicsLayer.alpha = mode
                    GraphicsLayerKt.drawLayer(contentDrawScope, graphicsLayer)
                }
                Unit
            }

            19 -> {
                val context = target as CheckedFlowCollector
                // Running count of context elements that match collectContext, carried through a
                // fold over the emitting context.
                var accumulator = p1 as Int
                val contextElement = p2 as CoroutineContext.Element
                val key = contextElement.key
                val contextValue = context.collectContext[key]
                // Only the Job element gets the ancestry walk below; every other element must be
                // the very same instance that collectContext holds for its key.
                if (key === JobKeys.JOB) {
                    val parentFlowJob = contextValue as CoroutineJob?
                    var childFlowJob = contextElement as CoroutineJob?
                    var collectorJob: CoroutineJob? = null
                    // Walk up through scoped coroutines to the first real job
                    while (childFlowJob != null) {
                        if (childFlowJob === parentFlowJob || childFlowJob !is ScopedCoroutine) {
                            collectorJob = childFlowJob
                            break
                        }

                        val childContext = childFlowJob
                        childFlowJob =
                            (UnsafeAccess.UNSAFE.getObjectVolatile(childContext, JobFieldOffsets.PARENT_HANDLE) as ParentHandle?)?.parent
                    }
                    // The emitting job must trace back to the job found in collectContext, or this
                    // throws IllegalStateException. When both are null the check passes.
                    check(collectorJob === parentFlowJob) {
                        ("Flow invariant is violated:\n" +
                            "\t\tEmission from another coroutine is detected.\n" +
                            "\t\tChild of $collectorJob, expected child of $parentFlowJob.\n" +
                            "\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n" +
                            "\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'")
                    }
                    // A Job element is counted only when collectContext also holds a job under
                    // that key.
                    if (parentFlowJob != null) {
                        accumulator++
                    }
                } else if (contextElement !== contextValue) {
                    // Integer.MIN_VALUE poisons the fold. Later increments of one per element
                    // leave the total negative, so it can never equal a real element count.
                    accumulator = Integer.MIN_VALUE
                } else {
                    accumulator++
                }
                accumulator
            }

            20 -> {
                val self = target as Scrollable2DNode
                Scrollable2DNode.c(self, p1 as Float, p2 as Float)
            }

            21 -> {
                val self = target as ScrollableNode
                ScrollableNode.d(self, p1 as Float, p2 as Float)
            }

            22 -> {
                val coordinates = target as LayoutCoordinates
                SelectionRegistrarImpl.a(coordinates, p1 as Selectable, p2 as Selectable)
            }

            23 -> {
                val dragContext = target as Ref.FloatRef
                SliderKt.p(dragContext, p1 as PointerInputChange, p2 as Float)
            }

            24 -> {
                val observer = target as SnapshotStateObserver
                SnapshotStateObserver.b(observer, p1 as Set<Any>, p2 as Snapshot)
            }

            25 -> {
                val self = target as TextFieldDecoratorModifierNode
                TextFieldDecoratorModifierNode.b(self, p1 as ClipEntry, p2 as ClipMetadata)
            }

            26 -> {
                val info = target as UpdateInfo
                val composer = p1 as Composer
                val buttonClickWithPlan = p2 as Int
                // Same skip rule as the other composable bodies: unchanged arguments plus an
                // allowed skip jump straight to the group end.
                if (composer.shouldExecute((buttonClickWithPlan and 3) != 2, buttonClickWithPlan and 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(
                            1287919686,
                            buttonClickWithPlan,
                            -1,
                            "com.selrotec.ui.components.UpdateDialog.<anonymous>.<anonymous>.<anonymous>.<anonymous> (UpdateDialog.kt:147)",
                        )
                    }
                    // Padding is applied before verticalScroll, so the 16 dp inset stays fixed and
                    // long update logs scroll inside it.
                    val column = ScrollKt.`verticalScroll$default`(
                        PaddingKt.`padding-3ABfNKs`(Modifier.Companion, Dp.`constructor-impl`(16.0f)),
                        ScrollKt.rememberScrollState(0, composer, 0, 1),
                        false,
                        null,
                        false,
                        14,
                        null,
                    )
                    val policy = ColumnKt.columnMeasurePolicy(
                        Arrangement.INSTANCE.top,
                        Alignment.Companion.Start,
                        composer,
                        0,
                    )
                    val compositeKey = ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0).hashCode()
                    val locals = composer.currentCompositionLocalMap
                    val contentModifier = ComposedModifierKt.materializeModifier(composer, column)
                    val updaterConstructor = ComposeUiNode.Companion.Constructor
                    // Emitting a node requires an applier. invalidApplier throws when it is
                    // missing.
                    if (composer.applier == null) {
                        ComposablesKt.invalidApplier()
                    }
                    // A node is created on first composition and reused on later ones.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(updaterConstructor)
                    } else {
                        composer.useNode()
                    }
                    val updater = Updater.`constructor-impl`(composer)
                    Updater.`set-impl`(updater, policy, ComposeUiNode.Companion.SetMeasurePolicy)
                    Updater.`set-impl`(updater, locals, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    // The composite key hash is pushed to the node only on insertion or when it
                    // differs from the remembered one.
                    if (updater.inserting || updater.rememberedValue() != compositeKey) {
                        updater.updateRememberedValue(compositeKey)
                        updater.apply(compositeKey, ComposeUiNode.Companion.SetCompositeKeyHash)
                    }
                    // The modifier is set after the composition locals it may read.
                    Updater.`set-impl`(updater, contentModifier, ComposeUiNode.Companion.SetModifier)
                    val scope = ColumnScopeInstance.INSTANCE
                    val theme = MaterialTheme.INSTANCE
                    val stable = MaterialTheme.`$stable`
                    val labelMedium = theme.getTypography(composer, stable).labelMedium
                    TextKt.`Text-Nvy7gAk`(
                        "更新内容：",
                        null,
                        theme.getColorScheme(composer, stable).`getPrimary-0d7_KjU`(),
                        null,
                        0L,
                        null,
                        FontWeight.Bold,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        labelMedium,
                        composer,
                        1572870,
                        0,
                        131002,
                    )
                    SpacerKt.Spacer(
                        SizeKt.`height-3ABfNKs`(Modifier.Companion, Dp.`constructor-impl`(6.0f)),
                        composer,
                        6,
                    )
                    // The update log text is shown as given, with no trimming or empty check.
                    val updateLogs = info.updateLogs
                    val bodyMedium = theme.getTypography(composer, stable).bodyMedium
                    TextKt.`Text-Nvy7gAk`(
                        updateLogs,
                        null,
                        theme.getColorScheme(composer, stable).`getOnSurfaceVariant-0d7_KjU`(),
                        null,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        TextUnitKt.getSp(20),
                        0,
                        false,
                        0,
                        0,
                        null,
                        bodyMedium,
                        composer,
                        0,
                        48,
                        129018,
                    )
                    // endNode must pair with startReusableNode, or the composition's node
                    // structure goes out of step.
                    composer.endNode()
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }

            else -> WrapContentElement.Companion.b(
                target as Alignment,
                p1 as IntSize,
                p2 as LayoutDirection,
            )
        }
    }
}
