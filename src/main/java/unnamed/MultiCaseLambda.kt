/*
 * Implements one single-argument function object that picks its behaviour from the byte mode and
 * reads its inputs from three immutable slots, ref, arg and extra. The secondary constructors only
 * reorder their parameters into those slots. invoke then casts the slots and the call argument to
 * the types the chosen case expects. The cases append rows to order screens, wire height and
 * colour callbacks on picker views, drop a cache entry when a job completes, size an image inside
 * a popup, and sync a photo cell's selection. Nothing is shared between calls except what the
 * captured objects themselves hold.
 */
package unnamed

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import androidx.compose.animation.core.AnimationScope
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.foundation.BasicTooltipState
import androidx.compose.foundation.lazy.layout.LazyLayoutMeasureScope
import androidx.compose.material3.BottomAppBarState
import androidx.compose.material3.SheetState
import androidx.compose.material3.TooltipState
import androidx.compose.material3.TopAppBarState
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TextFieldValue
import com.selrotec.NativeDevelopmentOrderActivity
import com.selrotec.NativeMyOrdersActivity
import com.selrotec.NativePendingOrderDetailActivity
import com.selrotec.data.model.FilmModel
import com.selrotec.data.model.MyOrderDto
import com.selrotec.data.model.OrderItemDto
import com.selrotec.data.model.Photo
import com.selrotec.data.model.isAddonServiceOrderLine
import com.selrotec.data.remote.baidu.BaiduNetdiskService
import com.selrotec.data.remote.subscription.PaymentOrderDto
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.Job

/**
 * Single-argument function whose behaviour is selected by [mode]; the three captured
 * values are handed to the selected case together with the argument.
 */
class MultiCaseLambda private constructor(
    @JvmField val mode: Byte,
    @JvmField val ref: Any?,
    @JvmField val arg: Any?,
    @JvmField val extra: Any?
) : (Any?) -> Any? {

    /**
     * The function parameter goes into the arg slot and extra keeps its own slot, so a caller
     * supplies ref, extra, function in that order.
     */
    constructor(ref: Any?, extra: Any?, function: Function1<*, *>?, mode: Byte) : this(mode, ref, function, extra)

    /**
     * Keeps the slot order unchanged: ref, arg, extra, then the mode.
     */
    constructor(ref: Any?, arg: Any?, extra: Any?, mode: Byte) : this(mode, ref, arg, extra)

    /**
     * The function becomes arg and the state becomes extra, while ref stays in its slot even
     * though it is passed second.
     */
    constructor(function: Function1<*, *>?, ref: Any?, state: MutableState<*>?, mode: Byte) : this(mode, ref, function, state)

    /**
     * Always builds mode 12, taking extra first, then ref and arg.
     */
    constructor(extra: Function0<*>?, ref: AnimationSpec<*>?, arg: DecayAnimationSpec<*>?) : this(12, ref, arg, extra)

    /**
     * Each case casts the slots and value to the types it needs, so a slot filled with the wrong
     * type for its mode fails with ClassCastException at call time.
     */
    override fun invoke(value: Any?): Any? {
        when (mode.toInt()) {
            0 -> throw UnsupportedOperationException("library-internal: AccessibilityServiceStateProvider_androidKt.b")
            1 -> throw UnsupportedOperationException("library-internal: AppBarKt.x")
            2 -> throw UnsupportedOperationException("library-internal: AppBarKt.e")
            // The two ObjectRef boxes are Kotlin's holders for captured mutable variables, so the
            // callee can read and write variables shared with the code that built this lambda. The
            // call argument must be a String.
            3 -> return BaiduNetdiskService.onDlinkFileLocked(ref as Ref.ObjectRef<Any?>, extra as Ref.ObjectRef<Any?>, arg as (Any?) -> Any?, value as String)
            4 -> throw UnsupportedOperationException("library-internal: BasicTextFieldKt.t")
            5 -> throw UnsupportedOperationException("library-internal: BasicTooltipKt.d")
            6 -> throw UnsupportedOperationException("library-internal: BasicTooltipKt.c")
            7 -> throw UnsupportedOperationException("library-internal: CoreTextFieldKt.g")
            8 -> throw UnsupportedOperationException("library-internal: DefaultTextContextMenuDropdownProvider_androidKt.j")
            9 -> throw UnsupportedOperationException("library-internal: DialogHost back stack record")
            10 -> throw UnsupportedOperationException("library-internal: DragHandleKt.b")
            11 -> throw UnsupportedOperationException("library-internal: DragHandleKt.a")
            12 -> throw UnsupportedOperationException("library-internal: EnterAlwaysSearchBarScrollBehavior.a")
            13 -> {
                val viewModel = ref as FilmRollViewModel
                val key = arg as String
                val handle = extra as Job
                val cause = value as Throwable?
                viewModel.labSpuCache.remove(key, handle)
                return Unit
            }
            14 -> throw UnsupportedOperationException("library-internal: NavController.restoreState")
            15 -> throw UnsupportedOperationException("library-internal: LazyStaggeredGridMeasureKt.a")
            16 -> throw UnsupportedOperationException("library-internal: LazyStaggeredGridMeasureKt.c")
            17 -> throw UnsupportedOperationException("library-internal: lifecycle effect observer")
            18 -> throw UnsupportedOperationException("library-internal: ModalBottomSheetKt.h")
            19 -> {
                val cameraView = ref as CameraPickerView
                val heightState = arg as MutableIntState
                val colorState = extra as MutableIntState
                // Installs the height callback and the chrome-colour callback on the picker view,
                // then returns the same view so the caller can host it.
                cameraView.headerLayout.setOnHeightChanged(LambdaDispatcher3(cameraView, heightState, 7) as Function1<Any?, Unit>)
                cameraView.onChromeColorsChanged = PrivacyTabContent(colorState, 0) as Function2<Int, Int, Unit>
                return cameraView
            }
            20 -> {
                val onSelect = arg as (FilmModel) -> Unit
                val film = ref as FilmModel
                val selectionState = extra as MutableState<FilmModel?>
                // The selection is cleared before onSelect runs, so any selection that onSelect
                // itself sets is kept and not wiped afterwards.
                selectionState.value = null
                onSelect(film)
                return Unit
            }
            21 -> {
                val options = ref as List<String>
                val selectedOption = arg as String?
                val activity = extra as NativeDevelopmentOrderActivity
                val sheet = value as SheetBuilder
                // Adds one row per option in list order. The option equal to selectedOption is
                // checked; a null selection or no match leaves every radio unchecked, and
                // duplicate options each get their own row.
                for (option in options) {
                    val selected = option == selectedOption
                    val listener = ClickCallback(activity, option, 29)
                    val radio = RadioButton(sheet.lazyValue.value as Context, null)
                    radio.setChecked(selected)
                    radio.setClickable(false)
                    radio.setFocusable(false)
                    // The value 2 is IMPORTANT_FOR_ACCESSIBILITY_NO. With the radio neither
                    // clickable nor focusable, the row alone takes taps and focus.
                    radio.setImportantForAccessibility(2)
                    // States are matched in order: the checked state uses the accent colour, and
                    // the empty state array matches everything else, which gets the secondary text
                    // colour.
                    radio.setButtonTintList(ColorStateList(arrayOf<IntArray?>(intArrayOf(android.R.attr.state_checked), IntArray(0)), intArrayOf(sheet.theme.accent, sheet.theme.secondaryText)))
                    val radioLp = LinearLayout.LayoutParams(-2, -2)
                    radioLp.rightMargin = sheet.dp(8)
                    radio.setLayoutParams(radioLp)

                    val row = LinearLayout(sheet.activity)
                    // Orientation 0 is HORIZONTAL and gravity 16 is CENTER_VERTICAL.
                    row.setOrientation(0)
                    row.setGravity(16)
                    row.setMinimumHeight(sheet.dp(52))
                    row.setPadding(sheet.dp(8), sheet.dp(8), sheet.dp(8), sheet.dp(8))
                    row.setBackground(sheet.rippleBackground())
                    // The whole row carries the click handler, which receives both the radio and
                    // the per-option ClickCallback.
                    row.setOnClickListener(ClickHandler2(radio, listener, 0))
                    row.addView(radio)

                    val label = sheet.createText(option, 16.0f, FontWeight2.Regular, sheet.theme.primaryText, 0.0f)
                    label.setPadding(sheet.dp(8), 0, 0, 0)
                    // A width of 0 with weight 1 makes the label fill whatever width the radio and
                    // its 8 dp right margin leave.
                    row.addView(label, LinearLayout.LayoutParams(0, -2, 1.0f))
                    sheet.root.addView(row)
                }
                return Unit
            }
            22 -> {
                val lensView = ref as LensPickerView
                val heightState = arg as MutableIntState
                val colorState = extra as MutableIntState
                // Same wiring as mode 19, but the height callback is attached to topBar and the
                // dispatcher and colour-callback codes differ.
                lensView.topBar.setOnHeightChanged(LambdaDispatcher3(lensView, heightState, 14) as Function1<Any?, Unit>)
                lensView.onChromeColorsChanged = PrivacyTabContent(colorState, 2) as Function2<Int, Int, Unit>
                return lensView
            }
            23 -> {
                val locationView = ref as LocationPickerView
                val heightState = arg as MutableIntState
                val colorState = extra as MutableIntState
                locationView.topBar.setOnHeightChanged(LambdaDispatcher3(locationView, heightState, 15) as Function1<Any?, Unit>)
                locationView.onChromeColorsChanged = PrivacyTabContent(colorState, 3) as Function2<Int, Int, Unit>
                // Unlike modes 19 and 22, this case calls the new colour callback at once with the
                // current theme colours, so colorState is seeded before any later change.
                val colors = locationView.getThemeColors()
                val listener = locationView.onChromeColorsChanged
                listener?.invoke(colors.surfaceColor, colors.onSurfaceColor)
                return locationView
            }
            24 -> {
                val activity = ref as NativeMyOrdersActivity
                val order = arg as MyOrderDto
                val colors = extra as ThemeColors
                val secondaryColor = colors.secondaryText
                val container = value as LinearLayout
                // Builds the amount row: a fixed label on the left, a weighted spacer, then one
                // value view chosen below.
                val row = LinearLayout(activity)
                row.orientation = LinearLayout.HORIZONTAL
                row.gravity = Gravity.CENTER_VERTICAL
                row.minimumHeight = activity.dpToPx(56)
                row.setPadding(activity.dpToPx(16), activity.dpToPx(12), activity.dpToPx(16), activity.dpToPx(12))
                row.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                val labelView = NativeMyOrdersActivity.createTextView(
                    activity,
                    "\u5b9e\u4ed8\u6b3e",
                    14f,
                    FontWeight2.Regular,
                    colors.primaryText
                )
                row.addView(labelView)
                val spacer = View(activity)
                spacer.layoutParams = LinearLayout.LayoutParams(0, 0, 1f)
                row.addView(spacer)

                // Looks up a payment order keyed by the order id. When present, its amount string
                // takes priority over every other source.
                val paymentOrder = activity.paymentOrders[order.id] as PaymentOrderDto?
                val isLoading = activity.loadingIds.contains(order.id)
                val paymentAmount = paymentOrder?.amount?.toDoubleOrNull()
                // A zero or negative amountCents counts as absent, so the row falls through to the
                // locally summed total.
                val orderTotal = order.amountCents?.takeIf { it > 0 }
                val mainTotal = NativeMyOrdersActivity.filterMainItems(order)
                    .sumOf { it.priceCents ?: 0 }
                val developmentProcess = order.developmentProcess
                val addonItems = order.items?.filter { it.isAddonServiceOrderLine(developmentProcess) }
                val addonTotal = (addonItems ?: emptyList<OrderItemDto>())
                    .sumOf { it.priceCents ?: 0 }
                // The fallback total adds the prices of the main items to the prices of the add-on
                // service lines; items with a null price count as 0.
                val localTotal = mainTotal + addonTotal

                // Checked in order. An amount string of "12.5" that parses is shown with two
                // decimals in the default locale. An unparseable or missing string, with
                // amountCents 1999, shows formatPrice(1999). With both missing and items worth 500
                // and 300, the row shows formatPrice(800).
                when {
                    paymentAmount != null -> {
                        row.addView(NativeMyOrdersActivity.createTextView(
                            activity,
                            String.format(Locale.getDefault(), "\u00a5%.2f", paymentAmount),
                            14f,
                            FontWeight2.Medium,
                            colors.primaryText
                        ))
                    }

                    orderTotal != null -> {
                        row.addView(NativeMyOrdersActivity.createTextView(
                            activity,
                            NativeMyOrdersActivity.formatPrice(orderTotal),
                            14f,
                            FontWeight2.Medium,
                            colors.primaryText
                        ))
                    }

                    localTotal > 0 -> {
                        row.addView(NativeMyOrdersActivity.createTextView(
                            activity,
                            NativeMyOrdersActivity.formatPrice(localTotal),
                            14f,
                            FontWeight2.Medium,
                            colors.primaryText
                        ))
                    }

                    // The spinner appears only when no price can be shown and the order id is in
                    // loadingIds. Otherwise a small dash placeholder ends the row.
                    isLoading -> {
                        val spinner = ProgressBar(activity)
                        spinner.layoutParams =
                            LinearLayout.LayoutParams(activity.dpToPx(18), activity.dpToPx(18))
                        spinner.isIndeterminate = true
                        spinner.indeterminateTintList = ColorStateList.valueOf(secondaryColor)
                        row.addView(spinner)
                    }

                    else -> {
                        row.addView(NativeMyOrdersActivity.createTextView(
                            activity,
                            "\u2014",
                            12f,
                            FontWeight2.Regular,
                            secondaryColor
                        ))
                    }
                }

                container.addView(row)
                return Unit
            }
            25 -> {
                // Builds the order-number row: a label, a spacer, then the number with an optional
                // copy button.
                val activity = ref as NativeMyOrdersActivity
                val orderNo = arg as String
                val colors = extra as ThemeColors
                val container = value as LinearLayout
                val row = LinearLayout(activity)
                row.orientation = LinearLayout.HORIZONTAL
                row.gravity = Gravity.CENTER_VERTICAL
                row.minimumHeight = activity.dpToPx(30)
                row.setPadding(activity.dpToPx(16), activity.dpToPx(6), activity.dpToPx(16), activity.dpToPx(6))
                row.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                val keyView = NativeMyOrdersActivity.createTextView(
                    activity,
                    "\u8ba2\u5355\u53f7",
                    14f,
                    FontWeight2.Regular,
                    colors.secondaryText
                )
                row.addView(keyView)
                val spacer2 = View(activity)
                spacer2.layoutParams = LinearLayout.LayoutParams(0, 0, 1f)
                row.addView(spacer2)

                val valueRow = LinearLayout(activity)
                valueRow.orientation = LinearLayout.HORIZONTAL
                valueRow.gravity = Gravity.CENTER_VERTICAL
                // An empty order number is shown as a placeholder dash instead of blank text.
                val displayText = orderNo.ifEmpty { "\u2014" }
                val textView = NativeMyOrdersActivity.createTextView(
                    activity,
                    displayText,
                    14f,
                    FontWeight2.Regular,
                    colors.primaryText
                )
                // Limited to one line and ellipsized at the end, so a long number cannot push the
                // copy button out of the row.
                textView.maxLines = 1
                textView.ellipsize = TextUtils.TruncateAt.END
                textView.gravity = Gravity.END
                valueRow.addView(textView)

                // The copy button is added only for a non-empty number, so the placeholder dash
                // has nothing to copy.
                if (orderNo.isNotEmpty()) {
                    val copyButton = ImageView(activity)
                    val icon = DrawableLoader.getDrawable(
                        activity,
                        com.selrotec.R.drawable.ic_content_copy_24
                    )
                    icon?.setTint(colors.secondaryText)
                    copyButton.setImageDrawable(icon)
                    copyButton.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    copyButton.contentDescription = "\u590d\u5236\u8ba2\u5355\u53f7"
                    val outValue = TypedValue()
                    // Resolves the theme's selectableItemBackground with references followed, so
                    // outValue.resourceId names a drawable usable as the ripple background.
                    activity.theme.resolveAttribute(
                        android.R.attr.selectableItemBackground,
                        outValue,
                        true
                    )
                    copyButton.background =
                        DrawableLoader.getDrawable(activity, outValue.resourceId)
                    // The button is 14 dp wide and 30 dp tall, matching the row's 30 dp minimum
                    // height, with a 4 dp gap after the text.
                    val copyLp = LinearLayout.LayoutParams(activity.dpToPx(14), activity.dpToPx(30))
                    copyLp.leftMargin = activity.dpToPx(4)
                    copyButton.layoutParams = copyLp
                    // The click handler receives the activity and the order number.
                    copyButton.setOnClickListener(ClickHandler2(activity, orderNo, 15))
                    valueRow.addView(copyButton)
                }

                row.addView(valueRow)
                container.addView(row)
                return Unit
            }
            26 -> {
                // Builds a confirmation row: a fixed green check icon at size 22, then the message
                // in primary text colour.
                val activity = ref as NativePendingOrderDetailActivity
                val colors = arg as ThemeColors
                val message = extra as String
                val container = value as LinearLayout
                val row = LinearLayout(activity)
                row.orientation = LinearLayout.HORIZONTAL
                row.gravity = Gravity.CENTER_VERTICAL
                row.minimumHeight = activity.dpToPx(56)
                row.setPadding(activity.dpToPx(16), activity.dpToPx(12), activity.dpToPx(16), activity.dpToPx(12))
                row.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                row.addView(activity.buildIcon(com.selrotec.R.drawable.ic_check_circle_24, Color.parseColor("#43A047"), 22))
                row.addView(
                    activity.buildText(
                        14f,
                        colors.primaryText,
                        FontWeight2.Regular,
                        message
                    ).apply {
                        // Zero width with weight 1 lets the message take the rest of the row and
                        // wrap, with a 10 dp gap after the icon.
                        layoutParams = LinearLayout.LayoutParams(
                            0,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            1f
                        ).also { it.leftMargin = activity.dpToPx(10) }
                    }
                )
                container.addView(row)
                return Unit
            }
            27 -> {
                val activity = ref as NativePendingOrderDetailActivity
                val colors = arg as ThemeColors
                val items = extra as List<OrderItemDto>
                val container = value as LinearLayout
                val itemList = LinearLayout(activity)
                itemList.orientation = LinearLayout.VERTICAL
                itemList.setPadding(
                    activity.dpToPx(16),
                    activity.dpToPx(12),
                    activity.dpToPx(16),
                    activity.dpToPx(12)
                )
                itemList.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // A 12 dp spacer goes before every item except the first, so there is none at the
                // top or bottom.
                items.forEachIndexed { index, item ->
                    if (index > 0) {
                        val spacer3 = View(activity)
                        spacer3.layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            activity.dpToPx(12)
                        )
                        itemList.addView(spacer3)
                    }
                    val itemBlock = LinearLayout(activity)
                    itemBlock.orientation = LinearLayout.VERTICAL
                    val titleText = OrderTextFormatter.itemTitle(item)
                    val titleView = activity.buildText(
                        14f,
                        colors.primaryText,
                        FontWeight2.Regular,
                        titleText
                    )
                    itemBlock.addView(titleView)
                    val priceCents = item.priceCents
                    // The price line is added only when priceCents is non-null, so an item without
                    // a price shows its title alone.
                    if (priceCents != null) {
                        val priceText = OrderTextFormatter.formatPrice(priceCents)
                        val priceView = activity.buildText(
                            12f,
                            colors.secondaryText,
                            FontWeight2.Regular,
                            priceText
                        ).apply { setPadding(0, activity.dpToPx(4), 0, 0) }
                        itemBlock.addView(priceView)
                    }
                    itemList.addView(itemBlock)
                }
                // An empty item list still adds the padded, empty container.
                container.addView(itemList)
                return Unit
            }
            28 -> {
                val popup = ref as ActionPopup
                val imageView = arg as ImageView
                val holder = extra as PhotoViewHolder
                val result = value as BindResult
                val drawable = result.drawable
                if (drawable != null) {
                    // Only RAW_WITH_VIEW_ROTATION takes the holder image view's rotation,
                    // truncated to an Int; every other mode is sized as if unrotated.
                    val rotation = if (result.renderMode === RotationMode.RAW_WITH_VIEW_ROTATION) holder.imageView.rotation.toInt() else 0
                    val ctx = popup.context
                    // Drawables whose intrinsic width or height is not positive, such as ones
                    // reporting -1, skip resizing, and the views keep their current layout.
                    val rawW = drawable.intrinsicWidth.takeIf { it > 0 }
                    if (rawW != null) {
                        val rawH = drawable.intrinsicHeight.takeIf { it > 0 }
                        if (rawH != null) {
                            // Swap the sides when the image is shown rotated by a quarter turn.
                            val rot = ((rotation % 360) + 360) % 360
                            val flipped = rot == 90 || rot == 270
                            val imgW = if (flipped) rawH else rawW
                            val imgH = if (flipped) rawW else rawH
                            // The image must fit within the screen width minus 40 dp and within
                            // 62% of the screen height.
                            val maxW = ctx.resources.displayMetrics.widthPixels - popup.dp(40)
                            val maxH = (ctx.resources.displayMetrics.heightPixels * 0.62f).roundToInt()
                            // Takes the tighter of the two ratios. For example, with maxW 960,
                            // maxH 1488 and a 4000×3000 image, the ratios are 0.24 and 0.496, so
                            // 0.24 wins and the height stays well under its limit.
                            val scale = min(maxW / imgW.toFloat(), maxH / imgH.toFloat())
                            // Each side length is passed to roundedProductAtLeast together with
                            // the scale and the value 1.
                            val w = (imgW.toFloat()).roundedProductAtLeast(scale, 1)
                            val h = (imgH.toFloat()).roundedProductAtLeast(scale, 1)
                            // The view itself is rotated, so its unrotated layout size is swapped.
                            // After the quarter turn it then covers the w×h box.
                            val viewW = if (flipped) h else w
                            val viewH = if (flipped) w else h
                            imageView.layoutParams = FrameLayout.LayoutParams(viewW, viewH, Gravity.CENTER)
                            val frame = imageView.parent as? FrameLayout
                            if (frame != null) {
                                // The parent frame gets the on-screen w×h size, reusing its
                                // LinearLayout params when it has them. The explicit requestLayout
                                // makes the changed size take effect.
                                frame.layoutParams = (frame.layoutParams as? LinearLayout.LayoutParams
                                    ?: LinearLayout.LayoutParams(w, h)).also {
                                    it.width = w
                                    it.height = h
                                }
                                frame.requestLayout()
                            }
                        }
                    }
                }
                return Unit
            }
            else -> {
                // Handles every mode not listed above. The call argument is the new selected flag
                // for the given photo.
                val holder = ref as PhotoViewHolder2
                val photo = arg as Photo
                val adapter = extra as PhotoGridAdapter2
                val selected = value as Boolean
                // The holder is updated only while it still shows this photo. A holder rebound to
                // another photo is left alone, and the cache is not touched either.
                if (holder.photoId == photo.id) {
                    // Re-applies the selection visuals only when the flag actually changes, so
                    // repeated identical updates do no view work.
                    if (holder.selected != selected) {
                        holder.selected = selected
                        holder.applySelection()
                    }
                    // Reports the photo id and flag to cacheKeys whenever the ids match, even when
                    // the flag was already equal.
                    adapter.cacheKeys.invoke(photo.id, selected)
                }
                return Unit
            }
        }
    }
}
