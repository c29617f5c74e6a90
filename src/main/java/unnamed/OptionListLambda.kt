/*
 * One callable whose labServiceSample byte selects which body invoke runs. Its five Any? slots
 * hold different types in each mode. Modes 4, 5, 6, 8 and 9 fill an option group view with chips
 * or cards for scanner models or SKUs. Mode 3 looks up a film for a camera model and either
 * selects it or parks it as pending. Mode 7 sets a new start time while keeping the end no
 * earlier. Modes 0, 1, 2, 10 and any other value throw UnsupportedOperationException. Slots are
 * cast only when invoke runs, so wrong slot types fail with ClassCastException at call time, not
 * at construction.
 */
package unnamed

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.text.input.ImeOptions
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TextFieldValue
import com.selrotec.NativeConfirmOrderActivity
import com.selrotec.NativeDevelopmentOrderActivity
import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.NativeSelectFilmRollActivity
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.model.FilmModel
import com.selrotec.data.model.LabSpuByProcessDto
import com.selrotec.data.model.LabStoreSpuDto
import com.selrotec.data.model.SkusByScannerDto
import kotlin.jvm.internal.Ref

// Each mode is a separate lambda body sharing the five captured values.
@Suppress("UNCHECKED_CAST")
class OptionListLambda(
    val bleServiceManager: Any?,
    val kotlinextLela: Any?,
    val graniteOptionListAssets: Any?,
    val modka_silly_unit: Any?,
    val filmSample: Any?,
    val labServiceSample: Byte,
) : (Any?) -> Any? {

    /**
     * Builds mode 3 by moving its arguments into the slots where invoke's casts expect them:
     * viewModel first, filmModels last.
     */
    constructor(
        filmModels: State<*>,
        viewModel: FilmRollViewModel,
        onBeforeSelect: () -> Any?,
        onSelect: (Any?) -> Any?,
        pendingModel: MutableState<*>,
    ) : this(viewModel, onBeforeSelect, onSelect, pendingModel, filmModels, 3)

    /**
     * The type of p1 depends on the mode: a CameraModelDto in mode 3, a Long in mode 7, and an
     * option group view in the others. Every mode that returns normally yields Unit.
     */
    override fun invoke(p1: Any?): Any? {
        val status = when (labServiceSample) {
            // These modes have no body here, and calling them always throws.
            0.toByte() -> throw UnsupportedOperationException("library-internal: ActivityResultRegistry launcher effect")

            1.toByte() -> throw UnsupportedOperationException("library-internal: AnchoredDraggableState.Companion.h")

            2.toByte() -> throw UnsupportedOperationException("library-internal: AndroidLegacyPlatformTextInputServiceAdapter.a")

            3.toByte() -> {
                val pickUpPhotoUiState = filmSample as State<*>
                val onRequestCreateComboSpace = bleServiceManager as FilmRollViewModel
                val onProductedGiftNavigation = kotlinextLela as () -> Unit
                val onSuccess = graniteOptionListAssets as (Any?) -> Unit
                val pickUpUiState = modka_silly_unit as MutableState<Any?>

                // The film list comes from the State's current value at call time and may be null.
                // A null result from the lookup skips everything below.
                val fiatStartingGift =
                    FilmModelLookup.findFilm(p1 as CameraModelDto, pickUpPhotoUiState.value as List<FilmModel>?)
                if (fiatStartingGift != null) {
                    // If the view model lacks the film's requiredProductId, the film is stored in
                    // the pending state and nothing is selected. Otherwise the no-argument
                    // callback runs first, then onSuccess receives the film id.
                    if (!onRequestCreateComboSpace.hasProduct(fiatStartingGift.requiredProductId)) {
                        pickUpUiState.value = fiatStartingGift
                    } else {
                        onProductedGiftNavigation()
                        onSuccess(fiatStartingGift.id)
                    }
                }
                Unit
            }

            4.toByte() -> {
                val oneHourCounter = bleServiceManager as Ref.ObjectRef<Map<String, String>>
                val intersectableScannerNames = kotlinextLela as List<String>
                val requestEvaluation = graniteOptionListAssets as NativeConfirmOrderActivity
                val deviceSelectAdapter = modka_silly_unit as List<Any?>?
                val repo = filmSample as LabStoreSpuDto?

                val group: ViewGroup = p1 as ConfirmOptionGroup
                // The current choice is read from the map under the key 扫描仪型号 and falls back to
                // the first name. For example, names A and B with no entry give last = A, so chip
                // A is drawn selected. An empty name list leaves last null and adds no chips.
                val last = oneHourCounter.element["扫描仪型号"]
                    ?: intersectableScannerNames.firstOrNull()

                for (name in intersectableScannerNames) {
                    // filmSample must be non-null whenever there is at least one name, because
                    // repo!! runs for every chip. With no names the loop never runs, so null is
                    // harmless then.
                    group.addView(
                        requestEvaluation.optionChip(
                            name,
                            last == name,
                            ActionLambda(oneHourCounter,
                                name,
                                deviceSelectAdapter.orEmpty(),
                                repo!!,
                                requestEvaluation,
                            ),
                        )
                    )
                }

                Unit
            }

            5.toByte() -> {

                val graniteUpdateAttributes =
                    bleServiceManager as LabSpuByProcessDto
                val rentalUnitInspectUpdateEntities = kotlinextLela as NativeDevelopmentOrderActivity
                val coordinatesLanesDeviceId = graniteOptionListAssets as String?
                val politeResponse = modka_silly_unit as ThemeColors?
                val bleScannerHolder = filmSample as ((Any?) -> Any?)?

                val externalActions: ViewGroup = p1 as DevelopmentOptionGroup
                // One chip per scanner entry. A chip is selected when its scannerModel equals the
                // string in graniteOptionListAssets, and PickLambda in mode 28 receives the
                // callback and that entry.
                for (item in graniteUpdateAttributes.skusByScanner) {
                    externalActions.addView(
                        rentalUnitInspectUpdateEntities.optionChip(
                            item.scannerModel,
                            coordinatesLanesDeviceId == item.scannerModel,
                            politeResponse,
                            PickLambda(bleScannerHolder, item, 28),
                        )
                    )
                }

                Unit
            }

            6.toByte() -> {

                val graniteScannerModeFilm =
                    bleServiceManager as SkusByScannerDto
                val rentalUnitInspectUpdateEntities = kotlinextLela as NativeDevelopmentOrderActivity
                val coordinatesLanesDeviceId = graniteOptionListAssets as String?
                val politeResponse = modka_silly_unit as ThemeColors
                val bleScannerHolder = filmSample as ((Any?, Any?) -> Any?)?

                val group: ViewGroup = p1 as DevelopmentOptionGroup
                // One card per SKU, each compared with the selected id separately, so at most the
                // matching SKU is highlighted.
                for (candidate in graniteScannerModeFilm.skus) {
                    val isSelected = coordinatesLanesDeviceId == candidate.id
                    val click = SelectLambda(
                        bleScannerHolder,
                        candidate,
                        0,
                    )

                    val box = LinearLayout(rentalUnitInspectUpdateEntities).apply {
                        orientation = LinearLayout.VERTICAL
                        setPadding(
                            rentalUnitInspectUpdateEntities.dp(
                                10
                            ),
                            rentalUnitInspectUpdateEntities.dp(
                                8
                            ),
                            rentalUnitInspectUpdateEntities.dp(
                                10
                            ),
                            rentalUnitInspectUpdateEntities.dp(
                                8
                            ))
                        // A selected card is filled with accent and has no stroke. Any other card
                        // uses surface with a 1 dp border in the border colour.
                        background = GradientDrawable().apply {
                            cornerRadius =
                                rentalUnitInspectUpdateEntities.dpF(
                                    8f)
                            if (isSelected) {
                                setColor(politeResponse.accent)
                                setStroke(0, 0)
                            } else {
                                setColor(politeResponse.surface)
                                setStroke(
                                    rentalUnitInspectUpdateEntities.dp(
                                        1
                                    ),
                                    politeResponse.border,
                                )
                            }
                        }
                        // ClickListener in mode 6 wraps the SelectLambda built above, which holds
                        // this SKU and the callback.
                        setOnClickListener(ClickListener(6, click))
                    }.apply {
                        // Name text uses onAccent on a selected card so it stays readable against
                        // the accent fill.
                        addView(
                            rentalUnitInspectUpdateEntities.createText(
                                12.0f,
                                if (isSelected) {
                                    politeResponse.onAccent
                                } else {
                                    politeResponse.textPrimary
                                },
                                FontWeight2.Regular,
                                LabDisplayHelper.skuName(candidate),
                            )
                        )
                    }

                    // The price line is added only when the SKU returns a price for the activity's
                    // proBuyer flag. A null price leaves the card showing the name alone.
                    candidate.unitPriceCentsForProBuyer(
                        rentalUnitInspectUpdateEntities.proBuyer
                    )
                        ?.let { cents ->
                            box.addView(
                                rentalUnitInspectUpdateEntities.createText(
                                    11.0f,
                                    if (isSelected) {
                                        // On a selected card, the price colour is onAccent passed
                                        // through withAlpha with 230, so it differs from the
                                        // name's plain onAccent.
                                        ColorHelper.withAlpha(
                                            politeResponse.onAccent,
                                            230,
                                        )
                                    } else {
                                        politeResponse.textSecondary
                                    },
                                    FontWeight2.Regular,
                                    LabDisplayHelper.formatPrice(cents),
                                ).apply {
                                    // A 2 dp top padding separates the price line from the name
                                    // above it.
                                    setPadding(
                                        0,
                                        rentalUnitInspectUpdateEntities.dp(
                                            2
                                        ),
                                        0,
                                        0,
                                    )
                                }
                            )
                        }

                    group.addView(box)
                }

                Unit
            }

            7.toByte() -> {
                val prestoreOptions = bleServiceManager as Ref.LongRef
                val ctnrRentalUnitCodeActual = kotlinextLela as Ref.LongRef
                val detailActivity = graniteOptionListAssets as NativeFilmRollDetailActivity
                val refViewportWidthDp = modka_silly_unit as Ref.ObjectRef<Any?>
                val workingContainer = filmSample as Ref.ObjectRef<Any?>
                // p1 is the newly picked start time, written into the shared start ref first.
                val storage = p1 as Long

                prestoreOptions.element = storage

                // Keeps end at or after start. For example, start 5000 with end 3000 moves the end
                // to 5000, while an end of 8000 is left unchanged.
                if (ctnrRentalUnitCodeActual.element < prestoreOptions.element) {
                    ctnrRentalUnitCodeActual.element = prestoreOptions.element
                }

                // Both labels are refreshed only after both values are settled, so they never show
                // an end earlier than the start.
                NativeFilmRollDetailActivity.updateDateTexts(detailActivity,
                    refViewportWidthDp,
                    prestoreOptions,
                    workingContainer,
                    ctnrRentalUnitCodeActual)

                Unit
            }

            8.toByte() -> {
                val graniteUpdateAttributes =
                    bleServiceManager as LabSpuByProcessDto
                val rentalUnitInspectUpdateEntities = kotlinextLela as NativeSelectFilmRollActivity
                val coordinatesLanesDeviceId = graniteOptionListAssets as String?
                val politeResponse = modka_silly_unit as ThemeColors?
                val bleScannerHolder = filmSample as ScannerChoiceHandler?

                val group: ViewGroup = p1 as SelectOptionGroup
                // Same layout as mode 5, but on the select screen, with SelectLambda in mode 16
                // wrapping the scanner handler.
                for (item in graniteUpdateAttributes.skusByScanner) {
                    group.addView(
                        rentalUnitInspectUpdateEntities.optionChip(
                            item.scannerModel,
                            coordinatesLanesDeviceId == item.scannerModel,
                            politeResponse,
                            SelectLambda(
                                bleScannerHolder,
                                item,
                                16,
                            ),
                        )
                    )
                }

                Unit
            }

            9.toByte() -> {
                val graniteScannerModeFilm =
                    bleServiceManager as SkusByScannerDto
                val rentalUnitInspectUpdateEntities = kotlinextLela as NativeSelectFilmRollActivity
                val coordinatesLanesDeviceId = graniteOptionListAssets as String?
                val politeResponse = modka_silly_unit as ThemeColors
                val bleScannerHolder = filmSample as SkuChoiceHandler?

                val holder: ViewGroup = p1 as SelectOptionGroup
                // Same card scheme as mode 6, but with 6 dp vertical padding, smaller text and a
                // background from cardBackground.
                for (xtensionSku in graniteScannerModeFilm.skus) {
                    val isSelected = coordinatesLanesDeviceId == xtensionSku.id

                    val listener = SelectLambda(
                        bleScannerHolder,
                        xtensionSku,
                        17,
                    )

                    val box = LinearLayout(rentalUnitInspectUpdateEntities).apply {
                        orientation = LinearLayout.VERTICAL
                        setPadding(
                            rentalUnitInspectUpdateEntities.dp(
                                10
                            ),
                            rentalUnitInspectUpdateEntities.dp(6),
                            rentalUnitInspectUpdateEntities.dp(
                                10
                            ),
                            rentalUnitInspectUpdateEntities.dp(6))
                        // The activity builds the card background from the selection state and
                        // theme, instead of the inline drawable used in mode 6.
                        val cardBackground =
                            rentalUnitInspectUpdateEntities.cardBackground(
                                isSelected,
                                politeResponse,
                            )
                        background = cardBackground
                        // The card is made clickable and focusable before the listener is
                        // attached.
                        isClickable = true
                        isFocusable = true
                        // ClickListener in mode 14 wraps the SelectLambda in mode 17 that holds
                        // this SKU and the handler.
                        setOnClickListener(ClickListener(14, listener))
                    }.apply {
                        addView(
                            rentalUnitInspectUpdateEntities.createText(
                                11.0f,
                                if (isSelected) {
                                    politeResponse.onAccent
                                } else {
                                    politeResponse.textPrimary
                                },
                                FontWeight2.Regular,
                                LabDisplayHelper.skuName(xtensionSku),
                            )
                        )
                    }

                    // As in mode 6, a SKU with no price for proBuyer gets no price line.
                    xtensionSku.unitPriceCentsForProBuyer(
                        rentalUnitInspectUpdateEntities.proBuyer
                    )
                        ?.let { cents ->
                            box.addView(
                                rentalUnitInspectUpdateEntities.createText(
                                    10.0f,
                                    if (isSelected) {
                                        ColorHelper.withAlpha(
                                            politeResponse.onAccent,
                                            230,
                                        )
                                    } else {
                                        politeResponse.textSecondary
                                    },
                                    FontWeight2.Regular,
                                    LabDisplayHelper.formatPrice(cents),
                                ).apply {
                                    setPadding(
                                        0,
                                        rentalUnitInspectUpdateEntities.dp(
                                            2
                                        ),
                                        0,
                                        0,
                                    )
                                }
                            )
                        }

                    holder.addView(box)
                }

                Unit
            }

            // Like modes 0 to 2, this mode and every unlisted value always throw.
            10.toByte() -> throw UnsupportedOperationException("library-internal: NavController back stack restore")

            else -> throw UnsupportedOperationException("library-internal: TextFieldCursorKt.a")
        }

        // Reached only by modes 3 to 9, which all produce Unit.
        return status
    }
}
