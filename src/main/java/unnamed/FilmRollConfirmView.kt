/*
 * Builds the create-roll confirm form in code: a scrolling column of label/value rows, a
 * frame-format chip area and a confirm button pinned to the bottom. slot() builds each row,
 * putting a fixed-width label before a weighted value view, and ListField builds rows that list
 * removable entries. User actions leave through the on* callback properties, which the host
 * assigns. The dates and the end-date flag live in this view's own vars, and pickDate and the
 * switch update them. After changing the frame options the host calls rebuildFrameFormatRows,
 * refreshSlotGroup rounds the visible rows of a group, and applyTheme takes its colours from the
 * current night mode.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import com.selrotec.R
import com.selrotec.data.model.FrameFormatOption
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The form of the create-roll confirm screen: film, camera, lenses, frame format and size, custom
 * name and count, shooting dates, places and notes, with the confirm button at the bottom. The
 * host activity fills the values and handles the callbacks.
 */
@SuppressLint("ViewConstructor", "UseSwitchCompatOrMaterialCode")
class FilmRollConfirmView(
    context: Context,
    customName: String,
    customCount: String,
    notes: String,
    var creationDate: Date,
    var shootingEndDate: Date,
    var endDateEnabled: Boolean,
) : FrameLayout(context) {

    /** A row of the form: [root] holds the label and the [value] view. */
    class Slot(val root: LinearLayout, val value: View)

    /** A row that lists several entries, each removable, and adds one on tap. */
    inner class ListField(label: String, private val onAdd: () -> Unit, private val onRemove: (Int) -> Unit) {
        /**
         * Holds one row per entry and serves as the value view of this field's slot, so tapping
         * the slot row calls onAdd.
         */
        private val entries = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val slot: Slot = slot(label, entries) { onAdd() }

        /**
         * Rebuilds every row from items, and an empty list shows the placeholder instead. Each
         * remove button keeps the index it had when built, so after a removal the host must call
         * setItems again for the indexes to match the new list.
         */
        fun setItems(items: List<String>) {
            entries.removeAllViews()
            if (items.isEmpty()) {
                entries.addView(valueText("点击选择"))
                return
            }
            items.forEachIndexed { index, item ->
                val row = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
                row.addView(valueText(item), LinearLayout.LayoutParams(0, -2, 1f))
                row.addView(ImageButton(context).apply {
                    setImageResource(R.drawable.ms_close_24)
                    background = null
                    contentDescription = "移除"
                    setOnClickListener { onRemove(index) }
                }, LinearLayout.LayoutParams(dp(32), dp(32)))
                entries.addView(row)
            }
        }
    }

    /** Sets a value text of the form. */
    object ValueBinder {
        fun bind(view: TextView, text: String) {
            // Skips the assignment when the text is unchanged, so binding the same date again
            // triggers no text update.
            if (view.text?.toString() != text) view.text = text
        }
    }

    /** The bar at the top: the title and the close button. */
    inner class HeaderBar : LinearLayout(context) {
        /**
         * Leaves 8dp below the given top offset; init passes 0.
         */
        fun applyTopPadding(top: Int) = setPadding(dp(20), top + dp(8), dp(20), dp(8))
    }

    var uiMode: Int = resources.configuration.uiMode
    /**
     * Starts at 0, so the first onThemeChanged call applies the theme whenever the configuration's
     * uiMode is non-zero.
     */
    var appliedUiMode: Int = 0
    var topInset = 0
    val valueBinder = ValueBinder
    /**
     * Formats dates as year.month.day in the device's default locale.
     */
    val dateFormat = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())

    /**
     * These defaults do nothing; the host replaces them to receive the form's actions.
     */
    var onClose: () -> Unit = {}
    var onNavigateToCameraPicker: () -> Unit = {}
    var onNavigateToLensPicker: () -> Unit = {}
    var onFrameFormatSelected: (String) -> Unit = {}
    var onFrameSizeSelected: (String) -> Unit = {}
    var onLensRemove: (Int) -> Unit = {}
    var onLocationRowClick: () -> Unit = {}
    var onLocationRemove: (Int) -> Unit = {}
    var onConfirm: () -> Unit = {}

    /**
     * rebuildFrameFormatRows reads these values, so set them before calling it.
     */
    var frameFormatOptions: List<FrameFormatOption> = emptyList()
    var selectedFrameFormat: String = "135"
    var selectedFrameSize: String? = null
    var frameFormatKey: String? = null

    val scrollView = ScrollView(context)
    private val form = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    val headerBar = HeaderBar()
    /** The top bar, which the host blurs its content behind. */
    val hazeTopBar: View get() = headerBar
    val bottomContainer = FrameLayout(context)
    private val titleView = TextView(context)
    private val confirmButton = TextView(context)
    private val frameRows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    /**
     * The value views are created before the slots below, which take them as their value child.
     */
    val tvModelValue = valueText("")
    val tvCameraValue = valueText("点击选择")
    val tvDateValue = valueText("")
    val tvEndDateValue = valueText("")
    /**
     * These inputs start with the texts passed to the constructor; the *Text getters below read
     * what the user has typed.
     */
    private val customNameInput = input(customName, "胶卷名称", InputType.TYPE_CLASS_TEXT)
    private val customCountInput = input(customCount, "张数", InputType.TYPE_CLASS_NUMBER)
    private val notesInput = input(notes, "备注", InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
    private val endDateSwitch = Switch(context)

    val customNameSlot = slot("名称", customNameInput, null)
    val customCountSlot = slot("张数", customCountInput, null)
    val cameraSlot = slot("相机", tvCameraValue) { onNavigateToCameraPicker() }
    val lensField = ListField("镜头", { onNavigateToLensPicker() }, { onLensRemove(it) })
    private val modelSlot = slot("胶卷", tvModelValue, null)
    private val dateSlot = slot("开始日期", tvDateValue) { pickDate(true) }
    /**
     * Taps do nothing while the end-date switch is off.
     */
    private val endDateSlot = slot("结束日期", tvEndDateValue) { if (endDateEnabled) pickDate(false) }
    val locationField = ListField("地点", { onLocationRowClick() }, { onLocationRemove(it) })
    private val notesSlot = slot("备注", notesInput, null)

    /**
     * These lists fix the row order of the two groups, and applyTheme and refreshSlotGroup walk
     * them.
     */
    val basicSlots: List<Slot> = listOf(modelSlot, customNameSlot, customCountSlot, cameraSlot, lensField.slot)
    val shootingSlots: List<Slot> = listOf(dateSlot, endDateSlot, locationField.slot, notesSlot)

    /**
     * A null text reads as an empty string.
     */
    val customNameText: String get() = customNameInput.text?.toString().orEmpty()
    val customCountText: String get() = customCountInput.text?.toString().orEmpty()
    val notesText: String get() = notesInput.text?.toString().orEmpty()

    init {
        titleView.text = "确认新卷"
        titleView.textSize = 17f
        headerBar.orientation = LinearLayout.HORIZONTAL
        headerBar.gravity = Gravity.CENTER_VERTICAL
        headerBar.applyTopPadding(0)
        headerBar.addView(titleView, LinearLayout.LayoutParams(0, -2, 1f))
        headerBar.addView(ImageButton(context).apply {
            setImageResource(R.drawable.ms_close_24)
            background = null
            contentDescription = "取消"
            setOnClickListener { onClose() }
        }, LinearLayout.LayoutParams(dp(38), dp(38)))

        // The switch writes endDateEnabled and dims the end date to 40% opacity when off; the
        // alpha is also set once below because the listener runs only on later changes.
        endDateSwitch.isChecked = endDateEnabled
        endDateSwitch.setOnCheckedChangeListener { _: CompoundButton, checked: Boolean ->
            endDateEnabled = checked
            tvEndDateValue.alpha = if (checked) 1f else 0.4f
        }
        // Added after the value view, so the switch sits at the right end of the end-date row.
        endDateSlot.root.addView(endDateSwitch)
        tvEndDateValue.alpha = if (endDateEnabled) 1f else 0.4f

        form.setPadding(dp(16), dp(8), dp(16), dp(16))
        form.addView(group(basicSlots))
        form.addView(sectionTitle("画幅"))
        form.addView(frameRows)
        form.addView(group(shootingSlots))
        scrollView.addView(form)
        scrollView.clipToPadding = false
        // With clipToPadding off, rows scroll through the 72dp top and 124dp bottom padding, which
        // keep the first and last rows from resting under the overlaid header and the confirm
        // button.
        scrollView.setPadding(0, dp(72), 0, dp(124))
        addView(scrollView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The header is not added here: the activity hands it to ComposeViewFactory, which hosts it over the form.

        confirmButton.text = "开始拍摄"
        confirmButton.textSize = 16f
        confirmButton.gravity = Gravity.CENTER
        confirmButton.setOnClickListener { onConfirm() }
        bottomContainer.setPadding(dp(16), 0, dp(16), dp(16))
        bottomContainer.addView(confirmButton, LayoutParams(LayoutParams.MATCH_PARENT, dp(50)))
        // Added after the scroll view with bottom gravity, so the button draws over the form.
        addView(bottomContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        // Runs last, once every view it colours exists.
        applyTheme()
    }

    /**
     * Converts dp to pixels and rounds half up: at density 2.75, dp(14) is 38.5 and becomes 39.
     */
    fun dp(value: Int): Int = Math.round(value * resources.displayMetrics.density)

    /**
     * Reads night mode from the current configuration on each call, so the colour helpers follow
     * theme changes.
     */
    private fun isDark(): Boolean = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    private fun textColor(): Int = if (isDark()) Color.rgb(230, 225, 229) else Color.rgb(29, 27, 32)
    private fun secondaryColor(): Int = if (isDark()) Color.rgb(152, 152, 158) else Color.rgb(110, 110, 115)
    private fun cardColor(): Int = if (isDark()) Color.rgb(28, 28, 30) else Color.WHITE

    /** Re-applies the colours of the current theme. */
    fun applyTheme() {
        uiMode = resources.configuration.uiMode
        setBackgroundColor(if (isDark()) Color.BLACK else Color.rgb(242, 242, 247))
        titleView.setTextColor(textColor())
        // The label is child 0 of each slot row because slot() adds it before the value view.
        for (slot in basicSlots + shootingSlots) {
            (slot.root.getChildAt(0) as? TextView)?.setTextColor(secondaryColor())
        }
        for (view in listOf(tvModelValue, tvCameraValue, tvDateValue, tvEndDateValue, customNameInput, customCountInput, notesInput)) {
            view.setTextColor(textColor())
        }
        // The confirm button's colours invert with the theme: black text on white in dark mode,
        // white text on near-black otherwise.
        confirmButton.setTextColor(if (isDark()) Color.BLACK else Color.WHITE)
        confirmButton.background = GradientDrawable().apply {
            // 25dp is half of the 50dp button height, which gives fully rounded ends.
            cornerRadius = dp(25).toFloat()
            setColor(if (isDark()) Color.WHITE else Color.rgb(17, 17, 17))
        }
        refreshSlotGroup(basicSlots)
        refreshSlotGroup(shootingSlots)
    }

    fun onThemeChanged() {
        // Compares with the last mode applied here, so a repeated call with no change skips
        // applyTheme.
        if (resources.configuration.uiMode != appliedUiMode) {
            appliedUiMode = resources.configuration.uiMode
            applyTheme()
        }
    }

    /** One chip per frame format, then one per size of the selected format. */
    fun rebuildFrameFormatRows() {
        frameRows.removeAllViews()
        // The format row is always added, and with no options it is an empty row.
        frameRows.addView(chipRow(frameFormatOptions.map { it.format }, selectedFrameFormat) { onFrameFormatSelected(it) })
        // Sizes come from the first option whose format matches; if none matches or it has no
        // sizes, the size row is left out.
        val sizes = frameFormatOptions.firstOrNull { it.format == selectedFrameFormat }?.sizes.orEmpty()
        if (sizes.isNotEmpty()) frameRows.addView(chipRow(sizes, selectedFrameSize) { onFrameSizeSelected(it) })
    }

    private fun chipRow(values: List<String>, selected: String?, onPick: (String) -> Unit): View {
        val row = LinearLayout(context).apply { setPadding(0, dp(6), 0, dp(6)) }
        for (value in values) {
            row.addView(TextView(context).apply {
                text = value
                textSize = 14f
                val isSelected = value == selected
                // A selected chip swaps its colours, showing card-coloured text on a text-coloured
                // background.
                setTextColor(if (isSelected) cardColor() else textColor())
                setPadding(dp(14), dp(6), dp(14), dp(6))
                background = GradientDrawable().apply {
                    cornerRadius = dp(16).toFloat()
                    setColor(if (isSelected) textColor() else cardColor())
                }
                setOnClickListener { onPick(value) }
            }, LinearLayout.LayoutParams(-2, -2).apply { marginEnd = dp(8) })
        }
        // Wrapped in a horizontal scroller with no scrollbar, so a long row scrolls sideways
        // instead of squeezing its chips.
        return android.widget.HorizontalScrollView(context).apply { isHorizontalScrollBarEnabled = false; addView(row) }
    }

    private fun pickDate(start: Boolean) {
        // Opens the picker at the date being edited.
        val current = if (start) creationDate else shootingEndDate
        AlertDialogs.showSelrotecDatePicker(context, current.time) { year, month, day ->
            val picked = Calendar.getInstance().apply { time = current; set(year, month - 1, day) }.time
            if (start) {
                creationDate = picked
                // Moving the start past the end pulls the end forward to the new start.
                if (shootingEndDate.before(picked)) shootingEndDate = picked
            } else {
                // The end date never lies before the start date.
                shootingEndDate = if (picked.before(creationDate)) creationDate else picked
            }
            // Both labels are rewritten because either pick can change both dates.
            valueBinder.bind(tvDateValue, dateFormat.format(creationDate))
            valueBinder.bind(tvEndDateValue, dateFormat.format(shootingEndDate))
        }
    }

    private fun valueText(text: String): TextView = TextView(context).apply {
        this.text = text
        textSize = 15f
        gravity = Gravity.END or Gravity.CENTER_VERTICAL
    }

    private fun input(text: String, hint: String, type: Int): EditText = EditText(context).apply {
        setText(text)
        this.hint = hint
        inputType = type
        // With no background the input has no underline, so it looks like the value texts in the
        // other rows.
        background = null
        textSize = 15f
        gravity = Gravity.END or Gravity.CENTER_VERTICAL
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * A null onClick leaves the row with no click listener.
     */
    private fun slot(label: String, value: View, onClick: (() -> Unit)?): Slot {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            minimumHeight = dp(52)
            setPadding(dp(16), dp(4), dp(12), dp(4))
        }
        // The fixed 88dp label width lines up the values across rows, and the value takes the rest
        // of the width by weight.
        root.addView(TextView(context).apply { text = label; textSize = 15f }, LinearLayout.LayoutParams(dp(88), -2))
        root.addView(value, LinearLayout.LayoutParams(0, -2, 1f))
        if (onClick != null) root.setOnClickListener { onClick() }
        return Slot(root, value)
    }

    private fun sectionTitle(text: String): View = TextView(context).apply {
        this.text = text
        textSize = 13f
        setPadding(dp(16), dp(18), dp(16), dp(4))
    }

    /**
     * This only adds the rows; refreshSlotGroup gives them their backgrounds.
     */
    private fun group(slots: List<Slot>): View = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(0, dp(8), 0, 0)
        slots.forEach { addView(it.root) }
    }

    companion object {
        /** Rounds the card of a group around its visible rows: the first and last get the corners. */
        @JvmStatic
        fun refreshSlotGroup(slots: List<Slot>) {
            // Rows that are INVISIBLE or GONE get no new background and do not count as first or
            // last.
            val visible = slots.filter { it.root.visibility == View.VISIBLE }
            // Night mode is taken from the first visible row; with no row visible it is false and
            // the loop does nothing.
            val dark = visible.firstOrNull()?.let {
                (it.root.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            } ?: false
            visible.forEachIndexed { index, slot ->
                val radius = 12 * slot.root.resources.displayMetrics.density
                slot.root.background = GradientDrawable().apply {
                    setColor(if (dark) Color.rgb(28, 28, 30) else Color.WHITE)
                    // The eight values are x and y radii for top-left, top-right, bottom-right and
                    // bottom-left. Index 0 rounds the top corners, the last index rounds the
                    // bottom corners, and a single visible row gets all four.
                    cornerRadii = floatArrayOf(
                        if (index == 0) radius else 0f, if (index == 0) radius else 0f,
                        if (index == 0) radius else 0f, if (index == 0) radius else 0f,
                        if (index == visible.lastIndex) radius else 0f, if (index == visible.lastIndex) radius else 0f,
                        if (index == visible.lastIndex) radius else 0f, if (index == visible.lastIndex) radius else 0f,
                    )
                }
            }
        }
    }
}
