/*
 * Fills a bottom sheet on the film roll detail screen, using the DetailFormBuilder passed to
 * invoke. The shooting-date mode creates start and end value labels and fills them through
 * updateDateTexts. It then attaches pickers to both rows, adds a switch that shows or hides the
 * end row, and ends with cancel and save buttons. The frame-size mode places two ready-made
 * FlowLayout inputs around a separator text and adds cancel and save. The Ref holders are shared
 * with the lambdas created here, so a label stored in a ref, or a dismiss function placed in one,
 * is read later by those lambdas.
 */
package unnamed

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.materialswitch.MaterialSwitch
import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.data.local.entity.FilmRollEntity
import kotlin.jvm.internal.Ref

// Mode 0 builds the shooting date dialog, mode 1 the frame size dialog.
class FilmRollDateLambda : (Any?) -> Any? {
    /**
     * Set by the constructor that was called, 0 or 1. invoke treats any value other than 0 as the
     * frame-size case.
     */
    val mode: Byte

    /**
     * In mode 0 this receives the start label. In mode 1 it must hold the dismiss function by the
     * time cancel is pressed.
     */
    val startRef: Ref.ObjectRef<Any?>
    val endRef: Ref.ObjectRef<Any?>
    /**
     * Typed Any? because each constructor stores something different here: the fillEnd BooleanRef
     * in mode 0, the first FlowLayout in mode 1. The next two slots follow the same pattern.
     */
    val firstCaptured: Any?
    val secondCaptured: Any?
    val thirdCaptured: Any?
    val tertiaryRef: Ref.ObjectRef<Any?>
    val activity: NativeFilmRollDetailActivity
    val filmRoll: FilmRollEntity

    /**
     * Mode 0 constructor. The refs stored in the captured slots are cast back to BooleanRef and
     * LongRef in invoke.
     */
    constructor(
        startRef: Ref.ObjectRef<Any?>,
        endRef: Ref.ObjectRef<Any?>,
        fillEnd: Ref.BooleanRef,
        activity: NativeFilmRollDetailActivity,
        startMillis: Ref.LongRef,
        endMillis: Ref.LongRef,
        tertiaryRef: Ref.ObjectRef<Any?>,
        filmRoll: FilmRollEntity,
    ) {
        mode = 0
        this.startRef = startRef
        this.endRef = endRef
        firstCaptured = fillEnd
        this.activity = activity
        secondCaptured = startMillis
        thirdCaptured = endMillis
        this.tertiaryRef = tertiaryRef
        this.filmRoll = filmRoll
    }

    /**
     * Mode 1 constructor. invoke adds these views to the sheet root, and Android's addView throws
     * if a view already has a parent, so they must be detached when invoke runs.
     */
    constructor(
        firstInput: FlowLayout,
        separator: TextView,
        secondInput: FlowLayout,
        startRef: Ref.ObjectRef<Any?>,
        activity: NativeFilmRollDetailActivity,
        filmRoll: FilmRollEntity,
        endRef: Ref.ObjectRef<Any?>,
        tertiaryRef: Ref.ObjectRef<Any?>,
    ) {
        mode = 1
        firstCaptured = firstInput
        secondCaptured = separator
        thirdCaptured = secondInput
        this.startRef = startRef
        this.activity = activity
        this.filmRoll = filmRoll
        this.endRef = endRef
        this.tertiaryRef = tertiaryRef
    }

    /**
     * p1 must be a DetailFormBuilder in both modes. The result is always Unit.
     */
    override fun invoke(p1: Any?): Any? {
        return when (mode) {
            0.toByte() -> {
                val fillEnd = firstCaptured as Ref.BooleanRef
                val startMillis = secondCaptured as Ref.LongRef
                val endMillis = thirdCaptured as Ref.LongRef
                val builder = p1 as DetailFormBuilder
                SheetBuilder.addHeader(builder, "修改拍摄日期")
                // Both labels are placed in the refs before updateDateTexts is called, because it
                // receives the refs rather than the labels.
                startRef.element = SheetBuilder.createValueLabel(builder, 13)
                endRef.element = SheetBuilder.createValueLabel(builder, 13)
                NativeFilmRollDetailActivity.updateDateTexts(activity, startRef, startMillis, endRef, endMillis)

                // Throws, with the wording of an uninitialised lateinit property, if the ref is
                // still null at this point.
                val startValue = startRef.element
                    ?: throw UninitializedPropertyAccessException("lateinit property startValue has not been initialized")
                builder.addRow(
                    "开始时间",
                    startValue as TextView,
                    ActionLambda(startMillis, endMillis, activity, startRef, endRef, 6),
                )
                val endValue = endRef.element
                    ?: throw UninitializedPropertyAccessException("lateinit property endValue has not been initialized")
                // The end row is kept so that the switch and the initial visibility rule can show
                // or hide it.
                val endRow: View = builder.addRow(
                    "结束时间",
                    endValue as TextView,
                    PickerLambda(endMillis, startMillis, activity, endRef, 9),
                )

                // The switch starts in the state held by fillEnd, so reopening the sheet shows the
                // last choice.
                val checked = fillEnd.element
                val toggleAction = ToggleLambda(fillEnd, endRow, 10)
                val toggle = MaterialSwitch(builder.activity as Context)
                toggle.isChecked = checked
                toggle.contentDescription = "填写结束时间"
                // ColorStateList matches states in order: the checked set takes index 0, and the
                // empty set acts as the default for every other state.
                val thumbStates = arrayOf(intArrayOf(android.R.attr.state_checked), IntArray(0))
                val thumbColors = IntArray(2)
                val colors = builder.theme
                val primary = colors.textPrimary
                thumbColors[0] = primary
                thumbColors[1] = colors.textSecondary
                val secondary = thumbColors[1]
                toggle.setThumbTintList(ColorStateList(thumbStates, thumbColors))
                val trackColors = IntArray(2)
                val trackStates = arrayOf(intArrayOf(android.R.attr.state_checked), IntArray(0))
                // The track reuses the thumb's primary and secondary colours, so a theme change
                // updates both parts together.
                trackColors[0] = ColorHelper.withAlpha(primary, 64)
                trackColors[1] = ColorHelper.withAlpha(secondary, 48)
                toggle.setTrackTintList(ColorStateList(trackStates, trackColors))
                // Paired in order with the states below, so a checked switch gets colour 0, which
                // is transparent, and an unchecked one gets primary.
                val decorationColors = intArrayOf(0, primary)
                val decorationStates = arrayOf(intArrayOf(android.R.attr.state_checked), IntArray(0))
                toggle.setTrackDecorationTintList(ColorStateList(decorationStates, decorationColors))
                // Each check change goes through CheckedChangeListener to toggleAction, which
                // holds fillEnd and the end row.
                toggle.setOnCheckedChangeListener(CheckedChangeListener(1, toggleAction))

                val host = builder.activity
                val switchRow = LinearLayout(host)
                switchRow.orientation = LinearLayout.HORIZONTAL
                switchRow.gravity = Gravity.CENTER_VERTICAL
                switchRow.setPadding(0, builder.dp(4), 0, builder.dp(4))
                switchRow.isClickable = true
                // The whole row is clickable and passes the switch to ClickListener, so tapping
                // the label text reaches the switch too.
                switchRow.setOnClickListener(ClickListener(2, toggle))
                switchRow.addView(
                    builder.createText("填写结束时间", 16.0f, FontWeight2.Regular, colors.textPrimary, 0.0f),
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f),
                )
                switchRow.addView(toggle)
                builder.root.addView(switchRow)
                // The initial visibility follows fillEnd. GONE also removes the row's space, not
                // just its content.
                endRow.visibility = if (fillEnd.element) View.VISIBLE else View.GONE

                // tertiaryRef is read only when cancel is pressed, so it can be filled after this
                // method returns. A value that is not a function fails the cast at that moment.
                val dismiss: () -> Unit = { (tertiaryRef.element as Function0<*>).invoke() }
                // Save runs ConfirmDateLambda over the same refs the pickers update, so it sees
                // the latest start, end and fillEnd values.
                SheetBuilder.addCancelSaveRow(
                    builder,
                    dismiss,
                    ConfirmDateLambda(fillEnd, endMillis, startMillis, activity, filmRoll, tertiaryRef),
                )
                Unit
            }

            else -> {
                val firstInput = firstCaptured as FlowLayout
                val separator = secondCaptured as TextView
                val secondInput = thirdCaptured as FlowLayout
                val builder = p1 as DetailFormBuilder
                SheetBuilder.addHeader(builder, "画幅尺寸")
                // A spacer separates the header from the inputs before they are added to the root.
                builder.addSpacer()
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                )
                val container: ViewGroup = builder.root
                // Both inputs get their own MATCH_PARENT width params. The separator is added with
                // the root's default params.
                container.addView(firstInput, params)
                container.addView(separator)
                container.addView(
                    secondInput,
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                    ),
                )
                // In this mode the dismiss function comes from startRef, not tertiaryRef.
                val dismiss: () -> Unit = { (startRef.element as Function0<*>).invoke() }
                // ActionLambda in mode 3 receives all three refs along with the activity and roll,
                // so save can read whatever the inputs stored there.
                SheetBuilder.addCancelSaveRow(
                    builder,
                    dismiss,
                    ActionLambda(startRef, activity, filmRoll, endRef, tertiaryRef, 3),
                )
                Unit
            }
        }
    }
}
