/*
 * Builds a WebDAV server settings form in code: a header bar with a close button, a scrolling
 * column of rounded sections made of label-and-value rows, and a save button pinned over the
 * bottom edge. Each row is recorded per section in sectionRows, so updateRowVisibility can
 * recompute the dividers between rows whenever a row is added or hidden. refreshProvider uses the
 * same records to show the DSM API row only for the SYNOLOGY provider. applyTheme colours views by
 * walking lists that the builder methods fill, so it runs only after every row exists. readForm
 * copies the field text and the current provider into a FormValues, the type the onTestConnection
 * and onSave callbacks take.
 */
package unnamed

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.text.InputType
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.core.view.ViewCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.materialswitch.MaterialSwitch
import kotlin.jvm.internal.Ref
import com.selrotec.NativeWebDAVConfigActivity
import com.selrotec.R
import com.selrotec.data.model.WebDAVProvider
import kotlin.math.roundToInt

class WebDavConfigView(activity: NativeWebDAVConfigActivity) : FrameLayout(activity) {
    var lastUiMode: Int = 0
    var dirty: Boolean = false
    var job: DeferredViewAction? = null
    val textStyler: TextTypefaceHelper = TextTypefaceHelper(activity)
    var uiMode: Int = activity.resources.configuration.uiMode
    /**
     * Filled by createLabel's callers, addSection and addRow while init builds the form, then
     * walked by applyTheme, so views made outside those builders never get themed colours.
     */
    val sectionTitles: MutableList<TextView> = ArrayList()
    val sectionContainers: MutableList<LinearLayout> = ArrayList()
    val fieldLabels: MutableList<TextView> = ArrayList()
    val dividers: MutableList<View> = ArrayList()
    /**
     * Keys are the rounded inner containers that addSection returns. The LinkedHashMap keeps
     * sections in insertion order, and each list keeps rows in the order they were added, which
     * updateRowVisibility relies on to find the first visible row.
     */
    val sectionRows: MutableMap<LinearLayout, MutableList<SettingRow>> = LinkedHashMap()
    var onClose: () -> Unit = DefaultCallback0(20)
    var onTestConnection: (FormValues) -> Unit = ClickListener(16)
    var onSave: (FormValues) -> Unit = ClickListener(17)
    var onClear: () -> Unit = DefaultCallback0(22)
    /**
     * The isInitialized guard keeps a write that happens before init has built confirmLabel from
     * throwing; the label itself is created with its own literal text, not from this property.
     */
    var confirmLabelText: String = "保存"
        set(value) {
            field = value
            if (::confirmLabel.isInitialized) {
                textStyler.setStyledText(confirmLabel, value, FontWeight2.Medium)
            }
        }
    /**
     * Read by refreshProvider for the shown name and the DSM row, by readForm, and by the provider
     * sheet to put a check mark on the current choice.
     */
    var provider: WebDAVProvider = WebDAVProvider.GENERIC

    /**
     * Assigned at the end of init; the provider sheet lists the options in exactly this order.
     */
    val providerOptions: List<WebDAVProvider>


    lateinit var headerBar: NavBarView
    lateinit var headerTitle: TextView
    lateinit var closeButton: ImageButton
    lateinit var scrollView: ScrollView
    lateinit var contentColumn: LinearLayout
    lateinit var bottomContainer: FrameLayout
    lateinit var confirmButton: FrameLayout
    lateinit var confirmLabel: TextView

    // Fields
    lateinit var nameField: EditText
    lateinit var hostField: EditText
    lateinit var providerValue: TextView
    lateinit var providerChevron: ImageView
    lateinit var portField: EditText
    lateinit var pathField: EditText
    lateinit var httpsSwitch: MaterialSwitch
    /**
     * The row that wraps synologyField, kept so refreshProvider can hide the whole row rather than
     * only the EditText.
     */
    lateinit var synologySlot: SettingRow
    lateinit var synologyField: EditText
    lateinit var usernameField: EditText
    lateinit var passwordField: EditText

    // Other UI elements
    lateinit var testStatus: TextView
    lateinit var testSpinner: ProgressBar
    lateinit var clearLabel: TextView

    init {
        headerBar = NavBarView(context, "WebDAV", Color.BLACK, null, 24)
        headerTitle = headerBar.titleView
        closeButton = ImageButton(context).apply {
            setImageResource(R.drawable.ms_close_24)
            // The null content layer plus an oval mask leaves the button transparent at rest and
            // keeps the press ripple inside a circle.
            background = RippleDrawable(
                ColorStateList.valueOf(Color.argb(30, 0, 0, 0)),
                null,
                GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(Color.WHITE)
                }
            )
            contentDescription = "关闭"
            setOnClickListener(ViewClickListener(this@WebDavConfigView, 0))
        }.apply {
            layoutParams = LinearLayout.LayoutParams(dp(38), dp(38))
        }
        headerBar.addTrailingView(closeButton)
        scrollView = ScrollView(context).apply {
            clipToPadding = false
            isFillViewport = true
            isVerticalScrollBarEnabled = false
        }
        contentColumn = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // The large bottom padding, together with clipToPadding = false, lets the last section
            // scroll clear of the 44dp save button that overlays the bottom of this FrameLayout.
            setPadding(0, dp(8), 0, dp(124))
        }
        // In these LayoutParams, -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
        scrollView.addView(contentColumn, LayoutParams(-1, -2))
        addView(scrollView, LayoutParams(-1, -1))
        val serverSection = addSection("服务器")
        nameField = addTextField(serverSection, "名称", "如 DS218、群晖 NAS", false)
        hostField = addTextField(serverSection, "主机地址", "如 192.168.1.100", false)
        // The returned row already holds its title at weight 1, so the value text and chevron
        // added next are pushed to the end of the row.
        val providerRow = addActionRow(serverSection, "服务商", WebDavFormAction(this, 3))
        providerValue = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        }
        providerRow.addView(providerValue, LinearLayout.LayoutParams(-2, -2).apply {
            marginStart = dp(12)
        })
        providerChevron = ImageView(context).apply {
            setImageResource(R.drawable.ic_chevron_forward_24)
            importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        }
        providerRow.addView(providerChevron, LinearLayout.LayoutParams(dp(20), dp(20)).apply {
            marginStart = dp(4)
        })
        val advancedSection = addSection("高级")
        portField = addTextField(advancedSection, "端口", "可选", true)
        pathField = addTextField(advancedSection, "路径", "可选，如 photo 或 /photo", false)
        val httpsRow = addActionRow(advancedSection, "HTTPS", WebDavFormAction(this, 0))
        // MaterialSwitch needs Material theme attributes, so it is inflated through a wrapper
        // theme rather than relying on the activity's theme.
        httpsSwitch = MaterialSwitch(ContextThemeWrapper(context, R.style.Theme_Selrotec_Material)).apply {
            contentDescription = "HTTPS"
        }
        httpsRow.addView(httpsSwitch)
        synologyField = addTextField(advancedSection, "DSM API", "可选，如 https://nas.io:5001/", false)
        // This must follow addTextField directly: addTextField appends exactly one SettingRow, so
        // the last row in the advanced section at this point is the DSM API row.
        synologySlot = sectionRows.getValue(advancedSection).last()
        val accountSection = addSection("账号")
        usernameField = addTextField(accountSection, "用户名", "WebDAV 用户名", false)
        // This overrides the plain text type that addTextField set, so the input is masked; DONE
        // replaces NEXT because this is the last text field.
        passwordField = addTextField(accountSection, "密码", "建议用 app password", false).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            imeOptions = EditorInfo.IME_ACTION_DONE
        }
        val connectionSection = addSection("连接")
        val testRow = addActionRow(connectionSection, "测试连接", WebDavFormAction(this, 4))
        testStatus = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            visibility = GONE
        }
        testRow.addView(testStatus, LinearLayout.LayoutParams(-2, -2).apply {
            marginStart = dp(12)
        })
        testSpinner = ProgressBar(context).apply {
            isIndeterminate = true
            visibility = GONE
        }
        testRow.addView(testSpinner, LinearLayout.LayoutParams(dp(18), dp(18)).apply {
            marginStart = dp(12)
        })
        val clearRow = addActionRow(connectionSection, "清空", WebDavFormAction(this, 5))
        // Child 0 is the title that addActionRow adds first. It has zero width and weight 1, so
        // CENTER places the text in the middle of the space left in the row.
        clearLabel = clearRow.getChildAt(0) as TextView
        clearLabel.gravity = Gravity.CENTER
        bottomContainer = FrameLayout(context)
        confirmButton = FrameLayout(context).apply {
            isClickable = true
            isFocusable = true
            setOnClickListener(ViewClickListener(this@WebDavConfigView, 1))
            confirmLabel = createLabel("保存", 16f, FontWeight2.Medium)
            confirmLabel.gravity = Gravity.CENTER
            addView(confirmLabel, LayoutParams(-2, -2, Gravity.CENTER))
        }
        bottomContainer.addView(confirmButton, LayoutParams(-1, dp(44)))
        // FrameLayout stacks its children, so this container is drawn over the bottom of the
        // scroll view instead of below it.
        addView(bottomContainer, LayoutParams(-1, -2, Gravity.BOTTOM))
        // This must come after every view and list above is built, because applyTheme reads all of
        // them.
        applyTheme()
        val delegate = DelegatingCallback(20, this)
        ViewCompat.setOnApplyWindowInsetsListener(this, delegate)
        providerOptions = listOf(WebDAVProvider.GENERIC, WebDAVProvider.SYNOLOGY, WebDAVProvider.ALIST, WebDAVProvider.NUTSTORE, WebDAVProvider.INFUSE)
    }

    /**
     * Wraps content beneath a 2dp divider in a vertical container and records the pair as a
     * SettingRow. getOrPut also covers a section that was not created by addSection.
     */
    fun addRow(
        section: LinearLayout,
        content: LinearLayout
    ) {
        val divider = View(context)
        dividers.add(divider)
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(divider, LinearLayout.LayoutParams(-1, dp(2)))
            addView(content, LinearLayout.LayoutParams(-1, -2))
        }
        sectionRows.getOrPut(section) { ArrayList() }.add(SettingRow(container, divider))
        section.addView(container)
        // This runs after every addition, so the first row of a section starts with its divider
        // GONE and each later visible row starts with it VISIBLE.
        updateRowVisibility()
    }

    /**
     * Makes the whole row tappable with a white ripple background. It returns the row so callers
     * can append trailing views after the weighted title.
     */
    fun addActionRow(
        section: LinearLayout,
        title: String,
        action: () -> Unit
    ): LinearLayout {
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            minimumHeight = dp(56)
            setPadding(dp(16), dp(12), dp(16), dp(12))
            isClickable = true
            isFocusable = true
            background = RippleDrawable(
                ColorStateList.valueOf(Color.argb(28, 0, 0, 0)),
                null,
                DrawableFactory.solid(Color.WHITE)
            )
            setOnClickListener(FunctionClickListener(action, 3))
        }
        val label = createLabel(title, 14f, FontWeight2.Semibold)
        fieldLabels.add(label)
        content.addView(label, LinearLayout.LayoutParams(0, -2, 1f))
        addRow(section, content)
        return content
    }

    /**
     * The label keeps its natural width and the EditText takes the rest at weight 1, with the text
     * aligned to the end. When numeric is true, the keyboard accepts digits only. IME_ACTION_NEXT
     * moves focus on through the form, and a tap on the row's padding is passed to a dispatcher
     * that holds the EditText.
     */
    fun addTextField(
        section: LinearLayout,
        label: String,
        hint: String,
        numeric: Boolean
    ): EditText {
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            minimumHeight = dp(56)
            setPadding(dp(16), dp(12), dp(16), dp(12))
        }
        val labelView = createLabel(label, 14f, FontWeight2.Semibold)
        fieldLabels.add(labelView)
        content.addView(labelView, LinearLayout.LayoutParams(-2, -2))
        val editText = EditText(context).apply {
            background = null
            setPadding(dp(8), 0, 0, 0)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            typeface = textStyler.getTypeface(FontWeight2.Regular)
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
            isSingleLine = true
            this.hint = hint
            inputType = if (numeric) {
                InputType.TYPE_CLASS_NUMBER
            } else {
                InputType.TYPE_CLASS_TEXT
            }
            imeOptions = EditorInfo.IME_ACTION_NEXT
        }
        content.addView(editText, LinearLayout.LayoutParams(0, -2, 1f))
        content.setOnClickListener(ClickDispatcher3(16, editText))
        addRow(section, content)
        return editText
    }

    /**
     * Returns the inner container, not the root, so rows land inside the rounded box while the
     * title sits above it. clipToOutline clips the rows' ripples to the rounded background that
     * applyTheme sets.
     */
    fun addSection(title: String): LinearLayout {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        createLabel(title, 12f, FontWeight2.Medium).apply {
            setPadding(dp(24), dp(6), dp(24), dp(6))
            sectionTitles.add(this)
            root.addView(this)
        }
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            clipToOutline = true
        }
        sectionContainers.add(container)
        sectionRows[container] = ArrayList()
        root.addView(container, LinearLayout.LayoutParams(-1, -2).apply {
            topMargin = dp(4)
            marginStart = dp(20)
            marginEnd = dp(20)
        })
        contentColumn.addView(root, LinearLayout.LayoutParams(-1, -2).apply {
            bottomMargin = dp(8)
        })
        return container
    }

    /**
     * Values are raw, without trimming or checks, so an empty field gives "" and the port stays a
     * String.
     */
    fun readForm(): FormValues {
        return FormValues(
            displayName = nameField.text.toString(),
            host = hostField.text.toString(),
            port = portField.text.toString(),
            path = pathField.text.toString(),
            useHttps = httpsSwitch.isChecked,
            username = usernameField.text.toString(),
            password = passwordField.text.toString(),
            synologyWebApiUrl = synologyField.text.toString(),
            provider = provider
        )
    }

    /**
     * Rereads the resolved colours on each call, so calling it again repaints every view already
     * built.
     */
    fun applyTheme() {
        val defaults = ThemeColors.defaults
        val resolved = ThemeResolver.resolveColors(context)
        val background = resolved.highlight
        val onAccent = resolved.onAccent
        val accent = resolved.accent
        val primaryText = resolved.textPrimary
        val secondaryText = resolved.textSecondary
        val surface = resolved.surface
        setBackgroundColor(background)
        headerTitle.setTextColor(primaryText)
        closeButton.imageTintList = ColorStateList.valueOf(primaryText)
        sectionTitles.forEach { it.setTextColor(secondaryText) }
        sectionContainers.forEach {
            it.background = GradientDrawable().apply {
                setColor(surface)
                cornerRadius = dp(28).toFloat()
            }
        }
        fieldLabels.forEach { it.setTextColor(primaryText) }
        // Dividers take the page background colour, so between surface-coloured rows they look
        // like gaps.
        dividers.forEach { it.setBackgroundColor(background) }
        clearLabel.setTextColor(resolved.dangerColor)
        providerValue.setTextColor(secondaryText)
        providerChevron.imageTintList = ColorStateList.valueOf(secondaryText)
        testSpinner.indeterminateTintList = ColorStateList.valueOf(accent)
        listOf(nameField, hostField, portField, pathField, synologyField, usernameField, passwordField).forEach {
            it.setTextColor(primaryText)
            it.setHintTextColor(secondaryText)
        }
        // The first state set that matches wins: a checked switch uses the first colour, and the
        // empty set matches every other state.
        httpsSwitch.thumbTintList = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
            intArrayOf(onAccent, resolved.surface)
        )
        httpsSwitch.trackTintList = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
            intArrayOf(accent, resolved.border)
        )
        confirmLabel.setTextColor(onAccent)
        // The content and mask are the same accent pill, so the pressed ripple stays inside the
        // rounded shape.
        confirmButton.background = RippleDrawable(
            ColorStateList.valueOf(Color.argb(30, 0, 0, 0)),
            GradientDrawable().apply {
                setColor(accent)
                cornerRadius = dp(28).toFloat()
            },
            GradientDrawable().apply {
                setColor(accent)
                cornerRadius = dp(28).toFloat()
            }
        )
    }

    fun getHazeTopBar(): View {
        return headerBar
    }

    // A row's divider is shown only when the row is visible and a visible row precedes it in its section.
    fun updateRowVisibility() {
        // Example: rows A visible, B GONE, C visible give A no divider as the first visible row, B
        // none because it is hidden, and C a divider because A precedes it.
        sectionRows.values.forEach { section ->
            var dividerVisible = false
            section.forEach { row ->
                val visible = row.container.visibility == VISIBLE
                row.divider.visibility = if (visible && dividerVisible) VISIBLE else GONE
                if (visible) {
                    dividerVisible = true
                }
            }
        }
    }

    /**
     * Hiding the DSM row changes which rows are visible, so the dividers must be recomputed
     * afterwards. The DSM row is last in its section, so hiding it removes only its own divider.
     */
    fun refreshProvider() {
        TextTypefaceHelper.setRegularText(textStyler, providerValue, provider.displayName)
        synologySlot.container.visibility = if (provider == WebDAVProvider.SYNOLOGY) VISIBLE else GONE
        updateRowVisibility()
    }

    fun createLabel(
        text: String,
        size: Float,
        weight: FontWeight2
    ): TextView {
        val textView = TextView(context)
        textStyler.setStyledText(textView, text, weight)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size)
        // This black is a starting colour; applyTheme replaces it only for labels kept in the
        // lists, so the provider sheet's labels stay black.
        textView.setTextColor(Color.BLACK)
        return textView
    }

    fun dp(value: Int): Int {
        // Example: 38 dp at density 2.75 is 104.5, which roundToInt makes 105 px.
        return (value.toFloat() * resources.displayMetrics.density).roundToInt()
    }

    /**
     * The provider picker: a sheet listing [providerOptions]. Picking one applies it and closes
     * the sheet through [onButtonClick]; the returned handle closes it while it is shown.
     */
    fun ComponentActivity.showBottomSheet(onDismissListener: () -> Unit, onButtonClick: (Any?, Any?) -> Unit): DeferredViewAction {
        val dialog = BottomSheetDialog(this)
        val handle = DeferredViewAction()
        val close = Ref.ObjectRef<() -> Unit>()
        // The ObjectRef gives the per-option click helper a shared holder for the close action,
        // which calls onButtonClick with two nulls.
        close.element = { onButtonClick(null, null) }
        val list = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(0, dp(16), 0, dp(24))
        }
        list.addView(createLabel("服务商", 16f, FontWeight2.Medium).apply { setPadding(dp(24), 0, dp(24), dp(8)) })
        providerOptions.forEach { option ->
            list.addView(createLabel(if (option == provider) "✓ " + option.displayName else option.displayName, 15f, FontWeight2.Regular).apply {
                setPadding(dp(24), dp(14), dp(24), dp(14))
                setOnClickListener { ModelStateRefresher(this@WebDavConfigView, option, close, 26).invoke() }
            })
        }
        dialog.setContentView(list)
        handle.action = { dialog.dismiss() }
        // The handle is enabled only while the sheet is shown. The dismiss listener runs for any
        // dismissal, including swipe, back or the handle's own dismiss, so it turns the handle off
        // before calling onDismissListener.
        handle.enabled = true
        dialog.setOnDismissListener {
            handle.enabled = false
            onDismissListener()
        }
        dialog.show()
        return handle
    }

    companion object {
        val accentColor = Color.parseColor("#4CAF50")
    }
}
