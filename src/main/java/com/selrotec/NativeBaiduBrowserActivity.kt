/*
 * Lists the files of a Baidu netdisk folder in a RecyclerView, lets the user select images, and
 * starts their import into a film roll. onCreate builds a view-based sheet (top bar, path row,
 * status text, list, import bar) and starts a collector on lifecycleScope. render turns each
 * BrowserState into labels and button state, then into the adapter's rows through applyFilters.
 * Navigation goes through capturePreviewAndNavigate, which clears the preview and the format
 * filter before asking the view model to load. isPreparingImport guards importing, and
 * confirmImport suspends on a dialog until the user answers.
 */
package com.selrotec

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Bundle
import android.view.Gravity
import android.view.SubMenu
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrotec.data.remote.auth.BaiduAuthService
import com.selrotec.data.remote.baidu.BaiduNetdiskService
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import unnamed.ActivityBackCallback
import unnamed.ActivityViewModelLambda
import unnamed.BaiduBrowserCollector
import unnamed.BaiduBrowserViewModel
import unnamed.BaiduDisplayItem
import unnamed.BaiduSortOption
import unnamed.BaseNativeActivity
import unnamed.BrowserActionHandler
import unnamed.BrowserState
import unnamed.DialogActionListener
import unnamed.FileListAdapter
import unnamed.FilmRollViewModel
import unnamed.FontWeight2
import unnamed.LambdaDispatcher3
import unnamed.MultiStateSuspendLambda
import unnamed.NativeTopBar
import unnamed.ThemeColors
import unnamed.ToolbarListener

/**
 * Browses the linked Baidu netdisk folder by folder, picks image files and imports them into the
 * roll given by [EXTRA_ROLL_ID]; logged out it offers the login.
 */
@Suppress("UNCHECKED_CAST")
class NativeBaiduBrowserActivity : BaseNativeActivity(0) {

    companion object {
        const val INITIAL_ZERO = 0
        const val EXTRA_ROLL_ID = "com.selrotec.extra.BAIDU_BROWSER_ROLL_ID"
        /**
         * This format value means no filter: applyFilters lets every file through while it is
         * selected, and each navigation resets to it.
         */
        private const val ALL_FORMATS = "\u5168\u90e8"

        @JvmStatic
        fun matchParentParams(): FrameLayout.LayoutParams =
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    lateinit var baiduAuthService: BaiduAuthService
    lateinit var baiduNetdiskService: BaiduNetdiskService

    /**
     * Three ActivityViewModelLambda instances, told apart by selector number, supply the store,
     * factory and creation extras, cast to the function types ViewModelLazy expects. The view
     * model is created on first read and kept in that store.
     */
    val browserViewModel: BaiduBrowserViewModel by ViewModelLazy(
        BaiduBrowserViewModel::class,
        ActivityViewModelLambda(this, 1) as () -> ViewModelStore,
        ActivityViewModelLambda(this, 0) as () -> ViewModelProvider.Factory,
        ActivityViewModelLambda(this, 2) as () -> CreationExtras,
    )

    /**
     * Returns the same instance as the property, and viewModel below is a third name for it.
     */
    fun browserViewModel(): BaiduBrowserViewModel = browserViewModel

    val viewModel: BaiduBrowserViewModel get() = browserViewModel

    val filmRollViewModel: FilmRollViewModel by ViewModelLazy(
        FilmRollViewModel::class,
        ActivityViewModelLambda(this, 4) as () -> ViewModelStore,
        ActivityViewModelLambda(this, 3) as () -> ViewModelProvider.Factory,
        ActivityViewModelLambda(this, 5) as () -> CreationExtras,
    )

    /**
     * Empty when the launching intent has no roll id.
     */
    val targetRollId: String get() = intent.getStringExtra(EXTRA_ROLL_ID).orEmpty()

    lateinit var windowRoot: FrameLayout
    var composeView: View? = null
    lateinit var topBar: NativeTopBar
    lateinit var bottomBar: LinearLayout
    lateinit var pathLabel: TextView
    lateinit var statusLabel: TextView
    lateinit var importButton: TextView
    lateinit var listView: RecyclerView
    val adapter by lazy { FileListAdapter(this) }

    var previewItem: BaiduDisplayItem? = null
    var previewOverlay: FrameLayout? = null
    var extraFrame: View? = null

    @JvmField
    var topPadding = 0
    var bottomBarHeight = 0
    /**
     * Set by startImport. While it is true, render disables the import button and the adapter.
     */
    var isPreparingImport = false

    var selectedFormat: String = ALL_FORMATS
    val currentFilter: String get() = selectedFormat
    var sortOption: BaiduSortOption = BaiduSortOption.NAME_ASCENDING

    /**
     * Read from the view model's current state on each access, not cached.
     */
    val currentPath: String get() = browserViewModel.state.value.path
    /**
     * Read on each access, so render and the status-label click always see the current login
     * state.
     */
    val loggedIn: Boolean get() = baiduAuthService.isAuthenticated.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val theme = ThemeColors.colors(this)
        // Restores the saved sort order; fromKey receives null when nothing has been stored.
        sortOption = BaiduSortOption.fromKey(getSharedPreferences("selrotec_prefs", 0).getString("baiduBrowser.sort", null))
        windowRoot = FrameLayout(this)
        val sheet = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(theme.surface)
        }
        topBar = NativeTopBar(this).apply { setPadding(dp(8), 0, dp(8), 0) }
        topBar.addView(iconButton("\u00d7", BrowserActionHandler(this, 0)))
        topBar.addView(createText(17f, theme.textPrimary, FontWeight2.Medium, "\u767e\u5ea6\u7f51\u76d8").apply {
            gravity = Gravity.CENTER
        }, LinearLayout.LayoutParams(0, dp(48), 1f))
        topBar.addView(iconButton("\u2630", null).apply {
            // The format list is built at click time, so the menu offers the extensions of the
            // folder shown at that moment.
            setOnClickListener { anchor -> LambdaDispatcher3(this@NativeBaiduBrowserActivity, imageFormats(), 4).invoke(anchor) }
        })
        topBar.addView(iconButton("\u22ef", BrowserActionHandler(this, 1)))
        sheet.addView(topBar)

        val pathRow = LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(dp(16), 0, dp(16), dp(8))
        }
        pathRow.addView(iconButton("\u2191", BrowserActionHandler(this, 2)))
        pathRow.addView(iconButton("\u2302", BrowserActionHandler(this, 3)))
        pathLabel = createText(13f, theme.textSecondary, FontWeight2.Regular, "/")
        pathRow.addView(pathLabel, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        sheet.addView(pathRow)

        statusLabel = createText(14f, theme.textSecondary, FontWeight2.Regular, "").apply {
            gravity = Gravity.CENTER
            setPadding(dp(16), dp(24), dp(16), dp(24))
            visibility = View.GONE
        }
        sheet.addView(statusLabel)

        // With clipToPadding off, rows scroll through the side padding instead of being cut at its
        // edge.
        listView = RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(this@NativeBaiduBrowserActivity)
            adapter = this@NativeBaiduBrowserActivity.adapter
            clipToPadding = false
            setPadding(dp(16), 0, dp(16), 0)
        }
        sheet.addView(listView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))

        bottomBar = LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(dp(16), dp(12), dp(16), dp(12))
            setBackgroundColor(theme.surface)
        }
        importButton = createText(15f, theme.onAccent, FontWeight2.Medium, "\u5bfc\u5165").apply {
            gravity = Gravity.CENTER
            // A 22dp radius on the 44dp-tall button makes fully round ends.
            background = roundedBackground(theme.accent, 22f)
            setOnClickListener { startImport() }
        }
        bottomBar.addView(importButton, LinearLayout.LayoutParams(0, dp(44), 1f))
        sheet.addView(bottomBar)

        windowRoot.addView(sheet, matchParentParams())
        composeView = sheet
        setContentView(windowRoot)
        // Window insets go to ToolbarListener and back presses go to ActivityBackCallback with
        // selector 2. BaiduBrowserCollector runs on lifecycleScope, which cancels it when the
        // activity is destroyed.
        ViewCompat.setOnApplyWindowInsetsListener(windowRoot, ToolbarListener(this))
        onBackPressedDispatcher.addCallback(this, ActivityBackCallback(this, true, 2))
        lifecycleScope.launch(block = BaiduBrowserCollector(this, null, 3))
    }

    override fun onResume() {
        super.onResume()
        // Asks the view model for its initial load, then renders the current state at once instead
        // of waiting for the collector. Because render re-reads loggedIn, a login finished in
        // NativeBaiduAuthActivity shows on return.
        browserViewModel.ensureInitialLoad(false)
        render(browserViewModel.state.value)
    }

    private fun iconButton(label: String, handler: BrowserActionHandler?): TextView =
        createText(20f, ThemeColors.colors(this).textPrimary, FontWeight2.Regular, label).asIconButton(handler)

    /** Shows the state: logged out, loading, error, or the folder's entries. */
    fun render(state: BrowserState) {
        val theme = ThemeColors.colors(this)
        pathLabel.text = state.path
        // The first matching case wins, and being logged out beats every other case. Loading shows
        // only over an empty list, so reloading a filled folder keeps its rows without a message.
        // Example: logged in, loading, three items and no error gives null, and the label is
        // hidden.
        val message = when {
            !loggedIn -> "\u672a\u767b\u5f55\u767e\u5ea6\u7f51\u76d8\uff0c\u70b9\u51fb\u767b\u5f55"
            state.loading && state.items.isEmpty() -> "\u52a0\u8f7d\u4e2d\u2026"
            state.error != null -> state.error
            state.loaded && state.items.isEmpty() -> "\u6b64\u6587\u4ef6\u5939\u4e3a\u7a7a"
            else -> null
        }
        statusLabel.text = message.orEmpty()
        statusLabel.visibility = if (message == null) View.GONE else View.VISIBLE
        // Only the logged-out message is tappable; in every other state any earlier listener is
        // removed.
        statusLabel.setOnClickListener(if (!loggedIn) View.OnClickListener { showLoginDialog() } else null)
        adapter.selectedKeys = state.selectedIds
        adapter.enabled = !isPreparingImport
        val count = state.selectedIds.size
        importButton.text = if (count > 0) "\u5bfc\u5165 $count \u5f20" else "\u5bfc\u5165"
        // With two items selected, the label shows the count 2. With none selected, or while an
        // import is being prepared, the button is disabled and drawn at half opacity.
        importButton.isEnabled = count > 0 && !isPreparingImport
        importButton.alpha = if (importButton.isEnabled) 1f else 0.5f
        importButton.setTextColor(theme.onAccent)
        // Rows are rebuilt last, after the selection and enabled state are already on the adapter.
        applyFilters()
    }

    fun showLoginDialog() {
        AlertDialog.Builder(this)
            .setTitle("\u767b\u5f55\u767e\u5ea6\u7f51\u76d8")
            .setMessage("\u767b\u5f55\u540e\u53ef\u6d4f\u89c8\u5e76\u5bfc\u5165\u7f51\u76d8\u91cc\u7684\u7167\u7247\u3002")
            .setNegativeButton("\u53d6\u6d88", null)
            .setPositiveButton("\u53bb\u767b\u5f55", DialogActionListener(0, this))
            .show()
    }

    /** The image formats in the folder shown, for the filter menu. */
    fun imageFormats(): List<String> = browserViewModel.state.value.items
        .filter { !it.file.isDirectory }
        .map { it.file.server_filename.substringAfterLast('.', "").uppercase() }
        .filter { it.isNotEmpty() }
        .distinct()
        .sorted()

    /** Folders first, then the files of the picked format, each in the chosen order. */
    fun applyFilters() {
        // Folders always pass. A file passes when the text after its last dot matches
        // selectedFormat, ignoring case. A name with no dot gives an empty extension, so it shows
        // only under ALL_FORMATS. Example: with JPG selected, a.jpg and b.JPG pass and c.png does
        // not.
        val items = browserViewModel.state.value.items.filter { item ->
            item.file.isDirectory || selectedFormat == ALL_FORMATS ||
                item.file.server_filename.substringAfterLast('.', "").equals(selectedFormat, ignoreCase = true)
        }
        // Names are compared lower-cased, so letter case does not change the order. The time
        // options sort by server_mtime.
        val comparator: Comparator<BaiduDisplayItem> = when (sortOption) {
            BaiduSortOption.NAME_ASCENDING -> compareBy { it.file.server_filename.lowercase() }
            BaiduSortOption.NAME_DESCENDING -> compareByDescending { it.file.server_filename.lowercase() }
            BaiduSortOption.MODIFIED_ASCENDING -> compareBy { it.file.server_mtime }
            BaiduSortOption.MODIFIED_DESCENDING -> compareByDescending { it.file.server_mtime }
        }
        // false sorts before true, so folders come first, and the chosen order applies within the
        // folders and within the files.
        adapter.items = items.sortedWith(compareBy<BaiduDisplayItem> { !it.file.isDirectory }.then(comparator))
        // The whole list is rebound because items was replaced as a whole.
        adapter.notifyDataSetChanged()
    }

    fun addSortMenuItem(menu: SubMenu, option: BaiduSortOption, label: String) {
        // Each item goes in group 1 with id ordinal plus 100, so an option with ordinal 2 gets id
        // 102. Only the current sortOption is checked.
        menu.add(1, option.ordinal + 100, option.ordinal, label).apply {
            isCheckable = true
            isChecked = option == sortOption
        }
    }

    fun openDirectory(path: String, forward: Boolean) {
        capturePreviewAndNavigate(path, forward)
    }

    /** Closes an open preview and loads [path]; [forward] is true when going into a folder. */
    fun capturePreviewAndNavigate(path: String, forward: Boolean) {
        // Removes any extra frame and preview overlay from windowRoot and clears the preview item
        // before the new folder loads.
        extraFrame?.let(windowRoot::removeView)
        extraFrame = null
        previewOverlay?.let(windowRoot::removeView)
        previewOverlay = null
        previewItem = null
        // The next folder may hold other formats, so the filter goes back to all.
        selectedFormat = ALL_FORMATS
        browserViewModel.load(path, false)
        // Jumps the list to its top for the new folder.
        listView.scrollToPosition(0)
    }

    fun updateContentPadding() {
        listView.setPadding(dp(16), 0, dp(16), dp(8))
        // The stored top padding goes on windowRoot, so the whole sheet sits below it.
        windowRoot.setPadding(0, topPadding, 0, 0)
    }

    fun updateImportState() {
        render(browserViewModel.state.value)
    }

    private fun startImport() {
        // Returns early when an import is already being prepared or nothing is selected, so repeat
        // taps start nothing.
        if (isPreparingImport || browserViewModel.state.value.selectedIds.isEmpty()) return
        isPreparingImport = true
        // Renders before launching, so the button and rows are disabled before the import work
        // begins.
        updateImportState()
        lifecycleScope.launch { MultiStateSuspendLambda(this@NativeBaiduBrowserActivity, 2).invoke(this) }
    }

    /** Asks before importing files that need it; true to go on. */
    suspend fun confirmImport(): Boolean = suspendCancellableCoroutine { cont ->
        AlertDialog.Builder(this)
            .setTitle("\u786e\u8ba4\u5bfc\u5165")
            .setMessage("\u6240\u9009\u7167\u7247\u4e2d\u6709\u8f83\u5927\u6216\u975e\u5e38\u89c1\u683c\u5f0f\u7684\u6587\u4ef6\uff0c\u5bfc\u5165\u53ef\u80fd\u8f83\u6162\uff0c\u662f\u5426\u7ee7\u7eed\uff1f")
            .setNegativeButton("\u53d6\u6d88") { _, _ -> if (cont.isActive) cont.resume(false) }
            .setPositiveButton("\u7ee7\u7eed") { _, _ -> if (cont.isActive) cont.resume(true) }
            .setOnCancelListener { if (cont.isActive) cont.resume(false) }
            .show()
    }

    /** Caches the thumbnail of an imported file; the photo itself stays on the netdisk. */
    suspend fun downloadImportedFile(item: BaiduDisplayItem): File? =
        baiduNetdiskService.downloadThumbnailToInternalStorage(
            applicationContext,
            item.file.fs_id,
            item.getDownloadLink(),
            item.getThumbnailUrls(),
            item.file.server_filename,
        )

    /**
     * makeLabel and createLabel both return createText's result unchanged.
     */
    fun makeLabel(sizeSp: Float, color: Int, weight: FontWeight2, text: String): TextView = createText(sizeSp, color, weight, text)

    fun createLabel(sizeSp: Float, color: Int, weight: FontWeight2, text: String): TextView = createText(sizeSp, color, weight, text)

    fun createIcon(resId: Int, color: Int, sizeDp: Int): ImageView = tintedIcon(this, resId, color, sizeDp)

    /**
     * The radius is converted from dp with dpF.
     */
    fun roundedBackground(color: Int, radiusDp: Float): GradientDrawable = GradientDrawable().apply {
        cornerRadius = dpF(radiusDp)
        setColor(color)
    }

    fun createRippleBackground(radii: FloatArray): RippleDrawable = surfaceRipple(this, radii)

    fun openLoginScreen() {
        startActivity(Intent(this, NativeBaiduAuthActivity::class.java))
    }
}

// The view pieces that this browser and NativeWebDAVBrowserActivity share.

/** Makes this label a 44dp icon button whose clicks go to [handler]. */
internal fun TextView.asIconButton(handler: ((View) -> Any?)?): TextView = apply {
    // Sets a 44dp square minimum, which at density 2.75 rounds to 121 px. A null handler leaves
    // the label without a click listener.
    val side = Math.round(44 * resources.displayMetrics.density)
    gravity = Gravity.CENTER
    minWidth = side
    minHeight = side
    if (handler != null) setOnClickListener { handler.invoke(it) }
}

/** The drawable [resId] tinted with [color] in an image view [sizeDp] square. */
internal fun tintedIcon(context: Context, resId: Int, color: Int, sizeDp: Int): ImageView = ImageView(context).apply {
    setImageResource(resId)
    imageTintList = ColorStateList.valueOf(color)
    // Rounds the dp size to pixels. The params are LinearLayout params, which a LinearLayout
    // parent reads.
    val side = Math.round(sizeDp * context.resources.displayMetrics.density)
    layoutParams = LinearLayout.LayoutParams(side, side)
}

/** A pressed-state ripple over a surface with the given corner radii (8 values). */
internal fun surfaceRipple(context: Context, radii: FloatArray): RippleDrawable {
    val theme = ThemeColors.colors(context)
    val content = GradientDrawable().apply {
        cornerRadii = radii
        setColor(theme.surface)
    }
    // The surface-coloured content and the round-rect mask share the same radii, so the highlight
    // ripple stays inside the rounded corners.
    return RippleDrawable(ColorStateList.valueOf(theme.highlight), content, ShapeDrawable(RoundRectShape(radii, null, null)))
}
