/*
 * A full-screen place picker. A top bar holds back, title, search field and clear button, and a
 * RecyclerView shows rows rebuilt from the label and action pairs in rows. Attaching binds the
 * coroutine scope to the view tree's lifecycle, collects location updates and, when permission is
 * already granted, asks for a fix. Detaching cancels those jobs and releases the shared location
 * manager under OWNER. search cancels the previous search job and launches a delayed task that
 * carries searchVersion. With no query, the list shows places found near the current fix. The host
 * wires callbacks and theme through bind and createContentView.
 */
package unnamed

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableIntState
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrotec.R
import com.selrotec.data.model.LocationInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import dagger.hilt.internal.GeneratedComponentManagerHolder

/**
 * Picks a place: the current location, nearby places, or a search over regions, suggestions and
 * geocoding. [onSelect] receives the picked [LocationInfo].
 */
class LocationPickerView(context: Context) : FrameLayout(context) {

    companion object {
        private const val OWNER = "LocationPickerView"

        /** Orders search results for [key]: exact name first, then foreign cities, then cities and countries by name. */
        fun createLabel(key: String): SwitchComparator = SwitchComparator(2, LocationComparator(SwitchComparator(1, key), key))
    }

    var onNavigateBack: () -> Unit = {}
    /**
     * bind wraps the host's typed callback in a cast, so anything other than a LocationInfo throws
     * there.
     */
    var onSelect: (Any?) -> Unit = {}
    var onRequestPermission: () -> Unit = {}
    var onChromeColorsChanged: ((Int, Int) -> Unit)? = null

    /**
     * Starts from the current configuration; bind compares against it to skip needless re-theming.
     */
    var uiMode: Int = resources.configuration.uiMode
    /**
     * Zero leaves rows at their natural height; a positive value becomes each row's minHeight.
     */
    var normalRowHeight: Int = 0

    /** The app's search client, with the device client's headers. */
    val repository: LocationSearchClient by lazy {
        ((context.applicationContext as GeneratedComponentManagerHolder).generatedComponent() as ApplicationComponentImpl)
            .locationSearchClient.get() as LocationSearchClient
    }
    /**
     * One shared instance per application, so acquire and release are keyed by owner, here OWNER.
     */
    val locationStore: LocationManager by lazy { LocationManager.shared(context.applicationContext) }

    var query: String = ""
    /**
     * Bumped on every search call, clears included, so a task launched earlier holds a lower
     * number.
     */
    var searchVersion: Int = 0
    var searchJob: Job? = null
    /**
     * While true and the current list is empty, refreshList adds the searching row.
     */
    var searching: Boolean = false
    var searchResults: List<LocationInfo> = emptyList()
    var nearbyPlaces: List<LocationInfo> = emptyList()

    /**
     * Read through currentLocation. The first row's label and the 15 s timeout both test it.
     */
    @JvmField
    var selectedLocation: LocationInfo? = null
    val currentLocation: LocationInfo? get() = selectedLocation
    @JvmField
    var locating: Boolean = false
    @JvmField
    var locationFailed: Boolean = false
    @JvmField
    var locationJob: Job? = null
    var permissionDialog: Dialog? = null

    /**
     * MainScope until attached; each attach swaps in the view tree's lifecycle scope when one is
     * found.
     */
    private var scope: CoroutineScope = MainScope()
    private var activeLocationJob: Job? = null
    /**
     * Label and optional click action per row; a null action marks a non-clickable row drawn in
     * the secondary colour.
     */
    private val rows = ArrayList<Pair<String, (() -> Unit)?>>()

    /**
     * Rounds to the nearest pixel; for example, 44 dp at density 2.75 gives 121 px.
     */
    fun dpToPx(value: Int): Int = Math.round(value * resources.displayMetrics.density)

    /**
     * Only the night bits of uiMode count.
     */
    val isDarkMode: Boolean get() = (uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    fun getThemeColors(): ThemeColors = if (isDarkMode) ThemeColors.DARK else ThemeColors.defaults

    val searchInput: EditText = EditText(context).apply {
        setSingleLine(true)
        textSize = 16f
        hint = "\u641c\u7d22\u5730\u70b9"
        inputType = InputType.TYPE_CLASS_TEXT
        background = null
        addTextChangedListener(SearchTextWatcher(this@LocationPickerView, 5))
    }

    val clearButton: ImageButton = ImageButton(context).apply {
        setImageResource(R.drawable.ms_close_24)
        background = null
        contentDescription = "\u6e05\u9664"
        visibility = View.GONE
        setOnClickListener(ClickHandler2(this@LocationPickerView, this, 11))
    }

    private val titleView = TextView(context).apply {
        text = "\u62cd\u6444\u5730\u70b9"
        textSize = 17f
        gravity = Gravity.CENTER_VERTICAL
    }

    private val backButton = TextView(context).apply {
        text = "\u2039"
        textSize = 26f
        gravity = Gravity.CENTER
        minWidth = dpToPx(44)
        minHeight = dpToPx(44)
        // Hides the keyboard before calling the host's back handler.
        setOnClickListener { hideAndGoBack() }
    }

    val recyclerView: RecyclerView = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context)
        clipToPadding = false
        // The adapter reads rows directly, so rows should change only inside refreshList, which
        // notifies afterwards.
        adapter = RowAdapter()
    }

    val topBar: HeaderContainer = HeaderContainer(context, BlurContainer(context), 128, 146).apply {
        setContent(
            LinearLayout(context).apply {
                gravity = Gravity.CENTER_VERTICAL
                addView(backButton)
                addView(titleView, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            },
            LinearLayout(context).apply {
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dpToPx(16), dpToPx(4), dpToPx(8), dpToPx(8))
                addView(searchInput, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                addView(clearButton, LinearLayout.LayoutParams(dpToPx(30), dpToPx(30)))
            },
        )
        @Suppress("UNCHECKED_CAST")
        setOnHeightChanged(ScreenCallbackLambda(this@LocationPickerView, 0) as (Int) -> Unit)
    }

    init {
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Runs before any host callbacks are set, so onChromeColorsChanged is still null on this
        // first theming.
        applyTheme()
        refreshList()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        scope = findViewTreeLifecycleOwner()?.lifecycleScope ?: MainScope()
        // Null emissions are skipped; each fix goes through the location flow collector.
        activeLocationJob = scope.launch { locationStore.active.flow.collect { if (it != null) LocationFlowCollector(this@LocationPickerView, 0).emit(it) } }
        locationStore.refreshPermission()
        // Only a permission that is already granted starts locating on attach.
        if (locationStore.permissionGranted.flow.value == true) requestLocation()
    }

    override fun onDetachedFromWindow() {
        activeLocationJob?.cancel()
        locationJob?.cancel()
        // Pairs with the acquire in requestLocation.
        locationStore.release(OWNER)
        super.onDetachedFromWindow()
    }

    private fun hideAndGoBack() {
        hideKeyboard(this)
        onNavigateBack()
    }

    /** The view inside the picker host, with the top bar's height and colour reported to it. */
    fun createContentView(topBarOffset: MutableIntState, topBarColor: MutableIntState): LocationPickerView {
        // Overrides the handler set with the top bar, padding the list and publishing the height
        // to the host.
        topBar.setOnHeightChanged { height ->
            setListTopPadding(height)
            topBarOffset.intValue = height
        }
        // Only the surface colour goes to the host; applyTheme calls this on every re-theme.
        onChromeColorsChanged = { surface, _ -> topBarColor.intValue = surface }
        return this
    }

    fun createTopBarView(): View = topBar

    /** Takes the host's callbacks; a changed [mode] re-themes the view. */
    fun bind(back: () -> Unit, select: (LocationInfo) -> Unit, mode: Int, permissions: ActivityResultLauncher<Array<String>>) {
        onNavigateBack = back
        onSelect = { select(it as LocationInfo) }
        onRequestPermission = {
            permissions.launch(arrayOf("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"))
        }
        // Callbacks are always replaced, but theme and rows are rebuilt only when the mode
        // differs.
        if (uiMode != mode) {
            uiMode = mode
            applyTheme()
            refreshList()
        }
    }

    fun setListTopPadding(top: Int) {
        // Bottom padding is fixed at 28 dp; with clipToPadding off, rows can scroll under the top
        // bar.
        recyclerView.setPadding(0, top, 0, dpToPx(28))
    }

    fun applyTheme() {
        val colors = getThemeColors()
        setBackgroundColor(colors.surface)
        titleView.setTextColor(colors.textPrimary)
        backButton.setTextColor(colors.textPrimary)
        searchInput.setTextColor(colors.textPrimary)
        searchInput.setHintTextColor(colors.textSecondary)
        topBar.animateColors(colors.surface, colors.highlight, false)
        onChromeColorsChanged?.invoke(colors.surfaceColor, colors.onSurfaceColor)
    }

    /** Starts a search for [query] after [delayMs]; an older search still running is dropped. */
    fun search(delayMs: Long) {
        searchVersion += 1
        // Bumping and cancelling come before the empty check, so clearing the field also stops a
        // pending search.
        searchJob?.cancel()
        val key = query.trim()
        // A blank query clears results right away and launches nothing.
        if (key.isEmpty()) {
            searching = false
            searchResults = emptyList()
            refreshList()
            return
        }
        searching = true
        // The searching row shows at once, before the delay ends.
        refreshList()
        // The task takes the version current at launch, along with the trimmed key.
        val task = LocationSyncTask(delayMs, searchVersion, this, key)
        searchJob = scope.launch { task.run(this) }
    }

    /** Turns location updates on; without a fix within 15 s the row offers a retry. */
    fun requestLocation() {
        locating = true
        locationFailed = false
        locationStore.acquire(OWNER)
        // A repeat call cancels the old timer, so the 15 s window starts over.
        locationJob?.cancel()
        locationJob = scope.launch {
            delay(15_000L)
            locating = false
            // Failure is marked only when no fix arrived within the window; the owner is released
            // either way.
            if (selectedLocation == null) locationFailed = true
            locationStore.release(OWNER)
            refreshList()
        }
        refreshList()
    }

    fun showPermissionDialog() {
        // While permissionDialog is set, further calls do nothing.
        if (permissionDialog != null) return
        val dialog = AlertDialog.Builder(context)
            .setTitle("\u9700\u8981\u5b9a\u4f4d\u6743\u9650")
            .setMessage("\u5141\u8bb8\u8bbf\u95ee\u4f4d\u7f6e\u540e\u53ef\u4ee5\u663e\u793a\u5f53\u524d\u4f4d\u7f6e\u548c\u9644\u8fd1\u5730\u70b9\u3002")
            .setNegativeButton("\u53d6\u6d88", null)
            .setPositiveButton("\u53bb\u6388\u6743") { _, _ -> onRequestPermission() }
            .setOnDismissListener(DialogDismissListener(2, this))
            .show()
        permissionDialog = dialog
    }

    /** Looks up places around [location]; they are shown while no search is typed. */
    fun loadNearbyPlaces(location: LocationInfo?) {
        locating = false
        locationStore.release(OWNER)
        // Without both coordinates only the rows are rebuilt; the return yields refreshList's
        // Unit.
        val lat = location?.latitude ?: return refreshList()
        val lng = location.longitude ?: return refreshList()
        @Suppress("UNCHECKED_CAST")
        scope.launch(block = ResultFetchLambda(this, lat, lng, null) as suspend CoroutineScope.() -> Unit)
    }

    private fun label(location: LocationInfo): String =
        listOfNotNull(location.name, location.address?.takeIf { it != location.name }).joinToString("\n")

    /** Rebuilds the rows: the current location, then search results or nearby places. */
    fun refreshList() {
        rows.clear()
        val current = selectedLocation
        val currentLabel = when {
            // With a fix, the row shows a fixed prefix plus the last level of the location, or
            // just the prefix when that is null.
            current != null -> "\u5f53\u524d\u4f4d\u7f6e\uff1a" + (current.formatLastLevelLocation() ?: "")
            locating -> "\u6b63\u5728\u5b9a\u4f4d\u2026"
            locationFailed -> "\u5b9a\u4f4d\u5931\u8d25\uff0c\u70b9\u51fb\u91cd\u8bd5"
            else -> "\u4f7f\u7528\u5f53\u524d\u4f4d\u7f6e"
        }
        // The first row always has an action; the dispatcher decides what a tap does.
        rows.add(currentLabel to { ClickDispatcher3(9, this).onClick(this) })
        // A non-blank query switches to search results even while they are still empty, hiding
        // nearby places.
        val list = if (query.isNotBlank()) searchResults else nearbyPlaces
        // This row appears only before any result arrives.
        if (searching && list.isEmpty()) rows.add("\u641c\u7d22\u4e2d\u2026" to null)
        for (location in list) {
            rows.add(label(location) to { ClickHandler2(this, location, 12).onClick(this) })
        }
        // Full rebind, since rows are rebuilt wholesale on every call.
        recyclerView.adapter?.notifyDataSetChanged()
    }

    private inner class RowAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val text = TextView(parent.context).apply {
                textSize = 15f
                setPadding(dpToPx(20), dpToPx(14), dpToPx(20), dpToPx(14))
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            return object : RecyclerView.ViewHolder(text) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val (text, action) = rows[position]
            (holder.itemView as TextView).apply {
                this.text = text
                setTextColor(if (action == null) getThemeColors().textSecondary else getThemeColors().textPrimary)
                // Applied only when positive.
                if (normalRowHeight > 0) minHeight = normalRowHeight
                // A null action clears any listener left from a recycled row, so secondary rows
                // never react to taps.
                setOnClickListener(if (action == null) null else View.OnClickListener { action() })
            }
        }
    }
}
