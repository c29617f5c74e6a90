/*
 * Shows the lens catalog as a picker list on the film picker base. The host passes lenses in
 * through bindModels, and refreshResults filters them locally by the typed query. It then hands
 * the shared adapter a flat list of sentinel, brand header, lens and message items. Paging and
 * remote search go back to the host through the onLoadMore, onReload and onSearchRemote callbacks.
 * By default, onPicked looks the id up in lenses and passes the match to onSelect. The companion
 * exposes the view's theme colour getters under the names the row holders read.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.selrotec.data.model.LensModelDto
import kotlinx.coroutines.CoroutineScope

/**
 * The lens model list of the lens picker: "no lens", then the lenses by brand, with paging and a
 * search field. A pick reports the lens id and name through [onPicked].
 */
class LensPickerView(context: Context, scope: CoroutineScope? = null) : FilmPickerView(context, scope) {

    var onCancel: () -> Unit = {}
    var onSelect: ((LensModelDto?) -> Unit)? = null
    /**
     * Takes the first lens whose id equals the given id, or null when none does, and passes it to
     * onSelect; the name argument is ignored.
     */
    @JvmField var onPicked: (String?, String?) -> Unit = { id, _ -> onSelect?.invoke(lenses.firstOrNull { it.id == id }) }
    @JvmField var onReload: () -> Unit = {}
    var onLoadMore: () -> Unit = {}
    var onSearchRemote: () -> Unit = {}
    var rowContent: ((LensModelDto, Boolean, Boolean, () -> Unit) -> Unit)? = null
    /**
     * Live text of the search field, trimmed on each change; refreshResults filters on this, not
     * on queryText.
     */
    @JvmField var query: String = ""

    var lenses: List<LensModelDto> = emptyList()
    var selectedId: String? = null
    var hasMoreLenses = false
    var hasNoneOption = false
    var isLoadingMore = false
    var searchFailed = false
    /**
     * Last query handed over by bindModels or copied in by search(), for the host to read.
     */
    var queryText: String = ""

    init {
        // Reads onCancel at close time, so assigning onCancel later still takes effect.
        onClose = { onCancel() }
    }

    override fun createAdapter(): CameraListAdapter = CameraListAdapter(this)

    override fun searchHint(): String = "搜索镜头型号"

    override fun onSearchTextChanged(text: String) {
        // Trimming means "  leica " and "leica" filter the same; every keystroke rebuilds the rows
        // locally without asking the host.
        query = text.trim()
        refreshResults()
    }

    /** Takes the lenses to show and rebuilds the rows. */
    fun bindModels(
        models: List<LensModelDto>,
        hasMore: Boolean,
        selectedId: String?,
        uiModeNight: Boolean,
        hasNoneOption: Boolean,
        isDarkMode: Boolean = uiModeNight,
        query: String?,
    ) {
        // Replaces the whole list, so a host that pages must pass every lens loaded so far, not
        // just the new page.
        lenses = models
        hasMoreLenses = hasMore
        this.selectedId = selectedId
        this.hasNoneOption = hasNoneOption
        // A null query keeps the previous queryText.
        if (query != null) queryText = query
        refreshResults()
    }

    /** Shows only the lenses named in [items], under [title]. */
    fun setData(items: List<String>, grid: Boolean, actionText: String?, uiMode: Int, showEmpty: Boolean, selectAll: Boolean, title: String) {
        this.uiMode = uiMode
        // Matches each lens by display name or id. This only ever narrows the current list, so
        // repeated calls shrink it further until bindModels replaces it.
        lenses = lenses.filter { it.displayName in items || it.id in items }
        hasNoneOption = showEmpty
        refreshResults()
    }

    /** Searches the remote catalog for the typed query. */
    fun search() {
        // Copied before the host's remote search runs, so the host sees the typed query.
        queryText = query
        onSearchRemote()
        refreshResults()
    }

    /**
     * The base class's refresh lands here.
     */
    override fun refreshList() = refreshResults()

    /** Rebuilds the rows: "no lens", then matching lenses by brand, then the paging row. */
    fun refreshResults() {
        // The top bar is rebuilt on each refresh; its close goes through onClose, which init
        // routes to onCancel.
        buildTopBar("选择镜头") { onClose() }
        val q = query.trim().lowercase()
        // Case-insensitive substring test on display name, name or brand. For example, "SUMMI"
        // matches a display name "Summicron 50". An empty query keeps every lens.
        val shown = lenses.filter { lens -> q.isEmpty() || listOf(lens.displayName, lens.name, lens.brand).any { it.lowercase().contains(q) } }
        val items = ArrayList<Any>()
        // Row order: none option, error row, brand groups, empty message, paging row.
        if (hasNoneOption) items.add(ListSentinel.NONE_OPTION)
        // The error row appears only when a search failed and nothing matches.
        if (searchFailed && shown.isEmpty()) items.add(ListSentinel.LOAD_ERROR)
        // groupBy keeps first-appearance order, so brands show in the order their first lens
        // arrives, and each header takes the logo of its group's first lens.
        for (section in shown.groupBy { it.displayBrand }.map { (brand, list) -> LensSection(brand, list.first().brandLogoUrl, list) }) {
            items.add(BrandHeaderItem(section.title, section.brandLogoUrl))
            // Each lens is paired with whether its id equals selectedId, which drives its check
            // mark.
            section.lenses.filterIsInstance<LensModelDto>().forEach { items.add(LensSelection(it, it.id == selectedId)) }
        }
        // The empty message appears only without a failed search; otherwise the error row stands
        // in for it.
        if (!searchFailed && shown.isEmpty()) items.add(MessageItem2(if (q.isEmpty()) "暂无镜头型号" else "没有找到镜头"))
        // One trailing paging row: the catalog loading row with no query, the search loading row
        // with one.
        if (hasMoreLenses) items.add(if (q.isEmpty()) ListSentinel.LOADING_MORE else ListSentinel.SEARCH_LOADING)
        listAdapter.setItems(items, isDarkMode())
    }

    /** Asks for more lenses ([more]) or a fresh first page. */
    suspend fun loadLenses(more: Boolean) {
        // Also reset when the callback throws or the coroutine is cancelled. The callbacks are
        // plain functions, so the flag covers only their synchronous part.
        isLoadingMore = true
        try {
            if (more) onLoadMore() else onReload()
        } finally {
            isLoadingMore = false
        }
    }

    /** A lens row: name, parameters and the check mark. */
    fun createLensRow(): View = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setPadding(dp(16), 0, dp(12), 0)
        val texts = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // These tags are what LensRowViewHolder finds the views by; renaming them breaks its
        // lookups.
        texts.addView(TextView(context).apply { tag = TAG_TITLE; textSize = 16f; maxLines = 1 })
        texts.addView(TextView(context).apply { tag = TAG_SUBTITLE; textSize = 13f; maxLines = 1 })
        // Zero width with weight 1 gives the text column all space left of the 32 dp action image.
        addView(texts, LinearLayout.LayoutParams(0, -2, 1f))
        addView(ImageView(context).apply { tag = TAG_ACTION; scaleType = ImageView.ScaleType.CENTER }, LinearLayout.LayoutParams(dp(32), dp(40)))
    }

    /** The "no lens" row; picking it reports no lens. */
    fun createNoneOptionRow(): View = TextView(context).apply {
        text = "不使用镜头"
        textSize = 16f
        gravity = Gravity.CENTER_VERTICAL
        setTextColor(primaryTextOf(this@LensPickerView))
        setPadding(dp(16), 0, dp(16), 0)
        setOnClickListener(ClickDispatcher2(this@LensPickerView, 3))
    }

    /** The load-error row, with the title and message views that [TwoTextViewHolder] finds. */
    override fun createErrorView(): LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        setPadding(dp(24), dp(48), dp(24), dp(24))
        // Found by id rather than tag, unlike the lens row views.
        addView(TextView(context).apply { id = ERROR_TITLE_ID; textSize = 16f; gravity = Gravity.CENTER })
        addView(TextView(context).apply { id = ERROR_SUBTITLE_ID; textSize = 13f; gravity = Gravity.CENTER })
        addView(TextView(context).apply {
            text = "重试"
            setTextColor(accentOf(this@LensPickerView))
            setPadding(dp(22), dp(10), dp(22), dp(10))
            setOnClickListener(ClickDispatcher2(this@LensPickerView, 0))
        })
    }

    companion object {
        const val INITIAL_MODE = 0
        private const val ERROR_TITLE_ID = 1057161221
        private const val ERROR_SUBTITLE_ID = 1057161222

        /**
         * Static colour accessors that row holders call with the owning picker, as
         * LensMessageViewHolder does with secondaryTextOf.
         */
        @JvmStatic fun headerBackgroundOf(view: LensPickerView): Int = view.getBackgroundColor()
        @JvmStatic fun rowBgOf(view: LensPickerView): Int = view.getSurfaceColor()
        @JvmStatic fun primaryTextOf(view: LensPickerView): Int = view.getSecondaryTextColor()
        @JvmStatic fun secondaryTextOf(view: LensPickerView): Int = view.getTertiaryTextColor()
        @JvmStatic fun accentOf(view: LensPickerView): Int = view.getAccentColor()
    }
}
