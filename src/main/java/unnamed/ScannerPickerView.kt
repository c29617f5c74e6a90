/*
 * Builds a scanner-model picker entirely in code: a RecyclerView inside a blur container, topped
 * by a header that holds a title row with a close button and a rounded, blurred search field.
 * refresh() is the central step. It recolors every part for the stored uiMode, attaches the header
 * content, and rebuilds the row list from allModels, scannerModels, searchText, formatFilter,
 * loading and loaded. The rebuilt list is diffed into the adapter. The search container is built
 * on the first refresh and cached, so later refreshes reuse it and only recolor it through
 * blurView and strokeDrawable. State fields take effect only when refresh() next runs.
 */
package unnamed

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrotec.R
import com.selrotec.data.model.ScannerModelInfo

class ScannerPickerView(context: Context) : FrameLayout(context) {

    val themeHelper = TextTypefaceHelper(context)

    // ── UI components ─────────────────────────────────────────────────
    val adapter = CameraListAdapter(this)
    /**
     * DiffUtil updates apply without item animations. The 152 dp top padding, with clipToPadding
     * off, lets the first rows start below the header while scrolled rows still draw under it.
     */
    val recyclerView = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context)
        adapter = this@ScannerPickerView.adapter
        itemAnimator = null
        clipToPadding = false
        setPadding(0, dpToPx(152), 0, dpToPx(28))
    }
    val scrollContainer: BlurContainer = BlurContainer(context).apply {
        clipChildren = false
        clipToPadding = false
    }
    /**
     * The two 152 values passed here equal the list's 152 dp top padding.
     */
    val bottomSheet = HeaderContainer(context, scrollContainer, 152, 152)
        .apply {
            setOnHeightChanged { height -> ScannerPickerCallback(this@ScannerPickerView, 0)(height) }
        }

    val searchInput = EditText(context).apply {
        setSingleLine(true)
        textSize = 16f
        typeface = themeHelper.getTypeface(FontWeight2.Regular)
        hint = "搜索扫描仪型号"
        inputType = InputType.TYPE_CLASS_TEXT
        imeOptions = android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH
        filters = arrayOf(InputFilter.LengthFilter(80))
        background = null  // no underline
        setPadding(0, 0, 0, 0)
        // -2 is WRAP_CONTENT; a width of 0 with weight 1 makes the input take all the row space
        // between the icon and the clear button.
        layoutParams = LinearLayout.LayoutParams(0, -2, 1f)
        addTextChangedListener(SearchTextWatcher(this@ScannerPickerView, 7))
        setOnEditorActionListener(EditorActionHandler2(this, 5))
    }
    val searchIcon = ImageView(context).apply {
        setImageResource(R.drawable.ms_search_24)
        // The icon is decorative and is hidden from accessibility services.
        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        layoutParams = LinearLayout.LayoutParams(dpToPx(18), dpToPx(18))
    }
    val clearButton = ImageButton(context).apply {
        setImageResource(R.drawable.ms_close_24)
        background = null
        contentDescription = "清除"
        // The clear button starts hidden.
        visibility = android.view.View.GONE
        layoutParams = LinearLayout.LayoutParams(dpToPx(30), dpToPx(30))
        setOnClickListener(ClearClickListener(this@ScannerPickerView, 0))
    }
    val searchRow = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setPadding(dpToPx(14), dpToPx(6), dpToPx(14), dpToPx(6))
        addView(searchIcon)
        addView(searchInput)
        addView(clearButton)
    }

    var allModels: List<ScannerModelInfo> = emptyList()
    /**
     * The ids of these models form the shop-preferred set in refresh(); null counts as an empty
     * list.
     */
    var scannerModels: List<ScannerModelInfo>? = null
    var loading: Boolean = false
    var loaded: Boolean = false

    var searchText: String = ""
    var formatFilter: List<String> = emptyList()
    var queryText: String = ""
    /**
     * The value is read once at construction. isDarkMode reads this field, not the live
     * configuration, so a theme change shows only after this field is updated and refresh() runs.
     */
    var uiMode: Int = resources.configuration.uiMode

    /**
     * The mask keeps only the night bits of uiMode, so other uiMode flags do not affect the
     * result.
     */
    val isDarkMode get() = (uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
            android.content.res.Configuration.UI_MODE_NIGHT_YES

    val backgroundColor get() = if (isDarkMode) Color.BLACK else Color.WHITE
    val textColor get() = if (isDarkMode) Color.rgb(230, 225, 229) else Color.rgb(29, 27, 32)
    val accentColor get() = if (isDarkMode) Color.rgb(208, 188, 255) else Color.rgb(103, 80, 164)

    var onQueryChanged: (String) -> Unit = ClickListener(11)
    var dismissAction: () -> Unit = DefaultCallback0(16)
    var query: String? = null

    /** Notified with the current background and overlay colors on every refresh. */
    var colorListener: ((Int, Int) -> Unit)? = null

    /**
     * These three fields stay null until the first refresh() builds the search container, and
     * later refreshes use them to recolor it.
     */
    var contentContainer: FrameLayout? = null
    var blurView: BlurView? = null
    var strokeDrawable: GradientDrawable? = null

    /**
     * Only the scroll container is attached to this view here; the header's content is set during
     * refresh().
     */
    init {
        scrollContainer.addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(scrollContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * The result is rounded to the nearest pixel; for example, 152 dp at density 2.75 gives 418
     * px.
     */
    fun dpToPx(dp: Int): Int = Math.round(dp * resources.displayMetrics.density)

    fun refresh() {
        // Update root colors
        setBackgroundColor(backgroundColor)
        scrollContainer.setBackgroundColor(backgroundColor)
        // The header gets the same overlay color that is passed to colorListener on the next line:
        // alpha 96 black in dark mode, alpha 72 white in light mode.
        bottomSheet.animateColors(
            backgroundColor,
            if (isDarkMode) Color.argb(96, 0, 0, 0) else Color.argb(72, 255, 255, 255),
            false
        )
        colorListener?.invoke(backgroundColor, if (isDarkMode) Color.argb(96, 0, 0, 0) else Color.argb(72, 255, 255, 255))

        // The title row and its close button are rebuilt on every refresh, so they always pick up
        // the current textColor.
        val headerContent = HeaderContainer.createDefaultRow(bottomSheet, "选择扫描仪", textColor, FrameLayout(context).apply {
            addView(ImageButton(context).apply {
                setImageResource(R.drawable.ms_close_24)
                imageTintList = android.content.res.ColorStateList.valueOf(textColor)
                // With no content and a white oval mask, the ripple stays inside a circle; the
                // mask is not drawn.
                background = android.graphics.drawable.RippleDrawable(
                    android.content.res.ColorStateList.valueOf(Color.argb(30, 0, 0, 0)),
                    null, GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setColor(Color.WHITE)
                    }
                )
                contentDescription = "取消"
                setOnClickListener(ClickHandler2(this, this@ScannerPickerView, 18))
            }, FrameLayout.LayoutParams(dpToPx(38), dpToPx(38), Gravity.CENTER))
        })

        // The first call builds the container and stores it; later calls reuse it. Either way it
        // is detached from any old parent first, because a view that already has a parent cannot
        // be added to another.
        val content = (contentContainer ?: FrameLayout(context).apply {
            setPadding(dpToPx(16), 0, dpToPx(16), dpToPx(12))

            val radiusPx = dpToPx(22).toFloat()

            val searchContainer = FrameLayout(context).apply {
                // Clipping to the outline keeps the blur and border inside the 22 dp rounded
                // shape.
                clipToOutline = true
                outlineProvider = RoundedOutlineProvider(radiusPx, 8)
                val blur = BlurView(context).apply {
                    setLayerType(android.view.View.LAYER_TYPE_HARDWARE, null)
                    // The blur samples scrollContainer, so the list content shows blurred behind
                    // the search field.
                    setBlurTarget(scrollContainer).start()
                    setOverlayColor(if (isDarkMode) Color.argb(184, 44, 44, 46) else Color.argb(190, 255, 255, 255))
                }
                blurView = blur
                addView(blur, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
                (searchRow.parent as? ViewGroup)?.removeView(searchRow)
                addView(searchRow, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

                val strokeWidth = (resources.displayMetrics.density).roundedProductAtLeast(0.5f, 1)
                val strokeColor = if (isDarkMode) Color.argb(82, 235, 235, 245) else Color.argb(82, 142, 142, 147)
                strokeDrawable = GradientDrawable().apply {
                    cornerRadius = radiusPx
                    setStroke(strokeWidth, strokeColor)
                }
                // The border view is added after the blur and the row, so the stroke draws on top
                // of both.
                val borderView = android.view.View(context).apply {
                    background = strokeDrawable
                }
                addView(
                    borderView,
                    LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                )
            }
            addView(searchContainer, LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(44), Gravity.CENTER_VERTICAL))
            contentContainer = this
        }).also { (it.parent as? ViewGroup)?.removeView(it) }

        bottomSheet.setContent(headerContent, content)

        // Update blur view and stroke
        blurView?.setOverlayColor(if (isDarkMode) Color.argb(184, 44, 44, 46) else Color.argb(190, 255, 255, 255))
        strokeDrawable?.apply {
            setStroke(
                (resources.displayMetrics.density).roundedProductAtLeast(0.5f, 1),
                if (isDarkMode) Color.argb(82, 235, 235, 245) else Color.argb(82, 142, 142, 147)
            )
            // invalidateSelf makes the drawable redraw with the new stroke.
            invalidateSelf()
        }

        // Update search bar colors
        val iconTint = Color.parseColor("#8E8E93")
        val inputText = Color.parseColor(if (isDarkMode) "#FAFAFA" else "#1A1A1A")

        searchInput.setTextColor(inputText)
        searchInput.setHintTextColor(ColorHelper.withAlpha(iconTint, 209))
        searchIcon.imageTintList = android.content.res.ColorStateList.valueOf(ColorHelper.withAlpha(iconTint, 209))
        clearButton.imageTintList = android.content.res.ColorStateList.valueOf(ColorHelper.withAlpha(iconTint, 209))

        val models = allModels
        val formats = formatFilter
        val query = searchText
        val scanners = scannerModels
        val serviceAvailable = loaded
        // A model id found in this set marks that model's row as shop-preferred.
        val favoriteModels = scanners.orEmpty().mapTo(mutableSetOf()) { it.id }
        // Show the camera-flip entry once loaded or when scanner models exist
        val showCameraFlip = serviceAvailable || scanners?.isNotEmpty() == true
        // The query is trimmed and lowercased before a substring match; for example, "  EPSON "
        // becomes "epson" and matches "Epson V850". Blank input shows every model.
        val normalizedQuery = query.trim().lowercase()

        val visibleModels = if (normalizedQuery.isEmpty()) {
            models
        } else {
            models.filter { info ->
                info.name.lowercase().contains(normalizedQuery)
            }
        }
        // When formats are set, each visible model lands in exactly one of filtered or
        // unsupported, depending on matchesFormats.
        val matchingModels = if (formats.isEmpty()) {
            visibleModels
        } else {
            visibleModels.filter { MspHelper.matchesFormats(formats, it.supportedFormats) }
        }
        val filtered = matchingModels
        val unsupported = if (formats.isEmpty()) {
            emptyList()
        } else {
            visibleModels.filterNot { MspHelper.matchesFormats(formats, it.supportedFormats) }
        }

        // Rows are ordered as follows: the search header, the optional camera-flip entry, then
        // models grouped by brand. With a format filter, the models that fail it follow under
        // their own header.
        val newItems: List<Any> = buildList {
            add(ScannerSearchHeader)
            if (showCameraFlip) add(CameraFlipItem)
            if (formats.isNotEmpty()) {
                addScannerItemsByBrand(this, favoriteModels, filtered)
                if (unsupported.isNotEmpty()) {
                    add(SectionHeader("以下扫描仪无法扫描当前画幅"))
                    unsupported.forEach { model ->
                        add(ModelRow(model, shopPreferred = model.id in favoriteModels))
                    }
                }
            } else {
                addScannerItemsByBrand(this, favoriteModels, visibleModels)
            }
        }

        val newPickerItems = buildList<Any> {
            add(NoneItemKey)
            // newItems.size <= 1 means only the search header is present. If the camera-flip entry
            // shows, the size is at least 2, so no "not found" message appears even when no model
            // matches. While loading with an empty catalog, the message is held back and the
            // loading text shows instead.
            if (query.isNotBlank() && newItems.size <= 1 && (models.isNotEmpty() || !loading)) {
                add(Message2("没有找到相关扫描仪"))
            } else {
                newItems.forEach { item ->
                    when (item) {
                        is SectionHeader -> add(HeaderItem2(item.title))
                        // Dropped, because NoneItemKey already stands for the search header.
                        ScannerSearchHeader -> {}
                        // The camera-flip entry uses the same string as its label and its value,
                        // and is never shop-preferred.
                        CameraFlipItem -> add(ChoiceModel("相机翻拍", "相机翻拍", shopPreferred = false))
                        is ModelRow -> add(ChoiceModel(item.info.name, item.info.name, item.shopPreferred))
                        else -> throw NoWhenBranchMatchedException()
                    }
                }
                // This message is added after the other rows whenever the catalog is empty; its
                // text depends on the loading flag.
                if (models.isEmpty()) add(Message2(
                    if (loading) "正在加载扫描仪型号..." else "暂无扫描仪型号"
                ))
            }
        }

        // Diff old and new items and dispatch the updates to the adapter
        val darkMode = isDarkMode
        val oldList = adapter.items
        // adapter.multiSelect holds the dark-mode value from the previous refresh, so this flag is
        // true only when the theme has changed since then.
        val listOrDark = adapter.multiSelect != darkMode
        val oldList2 = newPickerItems
        // The diff is computed against the adapter's old list before that list is replaced. The
        // updates are dispatched only after the new items and the mode are stored, so the adapter
        // already holds the new list when they arrive.
        val diff = DiffUtil.calculateDiff(DiffItemCallback(oldList, oldList2, listOrDark, 2))
        adapter.items = oldList2
        adapter.multiSelect = darkMode
        diff.dispatchUpdatesTo(adapter)
    }

    /**
     * The shop's own scanners first, then the rest under a header per brand (brandless ones last,
     * under "其他").
     */
    private fun addScannerItemsByBrand(items: MutableList<Any>, shopIds: Set<String>, models: List<ScannerModelInfo>) {
        // partition and groupBy keep the input order. sortedBy on a Boolean is stable and puts
        // false first, so only "其他" moves to the end. For example, brands Epson, blank, Nikon,
        // Epson give the groups Epson, Nikon, 其他, and a whitespace-only brand counts as blank.
        val (shop, others) = models.partition { it.id in shopIds }
        shop.forEach { items.add(ModelRow(it, shopPreferred = true)) }
        others.groupBy { it.brand?.trim()?.ifEmpty { null } ?: "其他" }.entries.sortedBy { it.key == "其他" }.forEach { (brand, group) ->
            items.add(SectionHeader(brand))
            group.forEach { items.add(ModelRow(it, shopPreferred = false)) }
        }
    }

    companion object {
        const val FIRST_INDEX = 0

        @JvmStatic
        fun setRippleBackground(container: LinearLayout, radiusPx: Int) {
            // The rounded drawable is the ripple's content, and no mask is given; the ripple color
            // is black at alpha 28.
            container.background = android.graphics.drawable.RippleDrawable(
                android.content.res.ColorStateList.valueOf(Color.argb(28, 0, 0, 0)),
                DrawableFactory.rounded(radiusPx),
                null
            )
        }
    }
}
