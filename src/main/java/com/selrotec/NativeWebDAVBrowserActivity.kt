/*
 * Builds a full-screen sheet of views in code (a top bar, a path row, a status label, a file list
 * and an import button) and keeps it in step with WebDavBrowserViewModel. At the end of onCreate,
 * the activity collects the view model's state, and every emission goes through render. render
 * copies the state into fields and decodes newly arrived thumbnails. It then either opens the
 * config screen once or redraws the views. Moving to another folder goes through captureAndLoad,
 * which resets the preview and the folder filter before asking the view model for the new path.
 * The selection count and the opening flag decide whether the import button works, and startImport
 * sets opening before it launches the import effect.
 */
package com.selrotec

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Bundle
import android.util.LruCache
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrotec.data.model.WebDAVItem
import kotlinx.coroutines.launch
import unnamed.ActivityBackCallback
import unnamed.FileListAdapter
import unnamed.FilmRollViewModel
import unnamed.FontWeight2
import unnamed.HiltComponentActivity
import unnamed.LambdaDispatcher3
import unnamed.NativeTopBar
import unnamed.ScreenEffect
import unnamed.ThemeColors
import unnamed.TextTypefaceHelper
import unnamed.ViewClickHandler
import unnamed.ViewModelStoreLambda
import unnamed.WebDAVUiState
import unnamed.WebDavBrowserViewModel

/**
 * Browses the saved WebDAV account folder by folder (a Pro feature) and imports picked images into
 * the roll given by [EXTRA_ROLL_ID]. Without an account it opens the config screen first.
 */
@Suppress("UNCHECKED_CAST")
class NativeWebDAVBrowserActivity : HiltComponentActivity(19) {

    companion object {
        const val defaultIndex = 0
        /**
         * Intent key for the target roll; lazyHelper reads it and falls back to an empty string
         * when it is absent.
         */
        const val EXTRA_ROLL_ID = "com.selrotec.extra.WEBDAV_BROWSER_ROLL_ID"
        /**
         * Sentinel value of selectedFilter meaning no folder filter; applyFilters compares against
         * it and captureAndLoad restores it.
         */
        private const val ALL_FOLDERS = "\u5168\u90e8"

        @JvmStatic
        fun matchParentParams(): FrameLayout.LayoutParams =
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /** The run-once flag of ActivityInjector for this screen. */
    @JvmField
    var pendingClose: Boolean = false

    /**
     * Resolved on first read through the three supplier lambdas rather than when the activity is
     * constructed.
     */
    val browseViewModel: WebDavBrowserViewModel by ViewModelLazy(
        WebDavBrowserViewModel::class,
        ViewModelStoreLambda(this, 1) as () -> ViewModelStore,
        ViewModelStoreLambda(this, 0) as () -> ViewModelProvider.Factory,
        ViewModelStoreLambda(this, 2) as () -> CreationExtras,
    )

    val viewModel: WebDavBrowserViewModel get() = browseViewModel

    /**
     * Held as a plain Lazy rather than delegated, so callers must read .value to get the view
     * model.
     */
    val sharedViewModel: Lazy<FilmRollViewModel> = ViewModelLazy(
        FilmRollViewModel::class,
        ViewModelStoreLambda(this, 4) as () -> ViewModelStore,
        ViewModelStoreLambda(this, 3) as () -> ViewModelProvider.Factory,
        ViewModelStoreLambda(this, 5) as () -> CreationExtras,
    )

    /** The roll that imports go into. */
    val lazyHelper: Lazy<String> = lazy { intent.getStringExtra(EXTRA_ROLL_ID).orEmpty() }

    val textStyler by lazy { TextTypefaceHelper(this) }
    /**
     * Bounded by entry count (120 bitmaps) because sizeOf is not overridden; keys are WebDAV item
     * paths.
     */
    val thumbnailCache = LruCache<String, Bitmap>(120)

    lateinit var windowRoot: FrameLayout
    var composeView: View? = null
    lateinit var topBar: NativeTopBar
    lateinit var pathLabel: TextView
    lateinit var statusLabel: TextView
    lateinit var importButton: TextView
    var recyclerViewHandle: RecyclerView? = null
    val rowAdapter by lazy { FileListAdapter(this) }

    var placeholderFrame: View? = null
    var currentItem: WebDAVItem? = null

    var baseUrl: String? = null
    var currentPath: String = ""
    var items: List<WebDAVItem> = emptyList()
    var selectedItems: Set<WebDAVItem> = emptySet()
    var selectedPaths: Set<String> = emptySet()
    /**
     * Holds the raw thumbnail bytes by path from the last state.
     */
    var filterOptions: Map<String, ByteArray> = emptyMap()
    /**
     * Paths whose thumbnails updateImageMap has already handled; it is used to find keys that are
     * new in the next state.
     */
    var imagePaths: Set<String> = emptySet()
    var isLoadingState = false
    var errorMessage: String? = null
    /**
     * Keeps the config screen from opening again on each re-emitted state that still has no
     * account.
     */
    var hasRedirectedToConfig = false
    /**
     * Set by startImport; while true, the adapter and the import button are disabled.
     */
    var opening = false
    var selectedFilter: String = ALL_FOLDERS
    var selectedFormat: String
        get() = selectedFilter
        set(value) {
            selectedFilter = value
        }

    /**
     * Top padding in pixels for the list; it only takes effect when updateRecyclerPadding runs.
     */
    @JvmField
    var recyclerPaddingTop = 0

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity is started. On RESULT_OK the account is reloaded; otherwise the screen closes only
     * if there is still no account.
     */
    val configActivityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) browseViewModel.refreshAccount() else if (browseViewModel.state.value.account == null) finish()
        }

    /**
     * Rounds to the nearest pixel, e.g. 16dp at density 2.75 gives 44px.
     */
    fun dpToPx(value: Int): Int = Math.round(value * resources.displayMetrics.density)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val theme = ThemeColors.colors(this)
        windowRoot = FrameLayout(this)
        val sheet = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(theme.surface)
            fitsSystemWindows = true
        }
        topBar = NativeTopBar(this).apply { setPadding(dpToPx(8), 0, dpToPx(8), 0) }
        topBar.addView(iconButton("\u00d7", ViewClickHandler(this, 0)))
        topBar.addView(createTextView(17f, theme.textPrimary, FontWeight2.Medium, "WebDAV").apply {
            gravity = Gravity.CENTER
        }, LinearLayout.LayoutParams(0, dpToPx(48), 1f))
        // folderNames() is evaluated at click time, so the menu reflects the listing shown at that
        // moment.
        topBar.addView(iconButton("\u2630", null).apply {
            setOnClickListener { anchor -> LambdaDispatcher3(this@NativeWebDAVBrowserActivity, folderNames(), 20).invoke(anchor) }
        })
        topBar.addView(iconButton("\u22ef", ViewClickHandler(this, 2)))
        sheet.addView(topBar)
        val pathRow = LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(dpToPx(16), 0, dpToPx(16), dpToPx(8))
        }
        pathRow.addView(iconButton("\u2191", ViewClickHandler(this, 3)))
        pathRow.addView(iconButton("\u2302", ViewClickHandler(this, 4)))
        pathLabel = createTextView(13f, theme.textSecondary, FontWeight2.Regular, "/")
        pathRow.addView(pathLabel, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        sheet.addView(pathRow)
        statusLabel = createTextView(14f, theme.textSecondary, FontWeight2.Regular, "").apply {
            gravity = Gravity.CENTER
            setPadding(dpToPx(16), dpToPx(24), dpToPx(16), dpToPx(24))
            visibility = View.GONE
        }
        sheet.addView(statusLabel)
        // clipToPadding is false so rows scroll through the padding instead of being cut off at
        // it.
        val list = RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(this@NativeWebDAVBrowserActivity)
            adapter = rowAdapter
            clipToPadding = false
        }
        recyclerViewHandle = list
        updateRecyclerPadding()
        sheet.addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        val bottomBar = LinearLayout(this).apply { setPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(12)) }
        importButton = createTextView(15f, theme.onAccent, FontWeight2.Medium, "\u5bfc\u5165").apply {
            gravity = Gravity.CENTER
            background = createRoundedBackground(theme.accent, 22f)
            setOnClickListener { startImport() }
        }
        bottomBar.addView(importButton, LinearLayout.LayoutParams(0, dpToPx(44), 1f))
        sheet.addView(bottomBar)
        windowRoot.addView(sheet, matchParentParams())
        // Kept so closeWithAnimation can slide the sheet out; without it, closing finishes
        // immediately.
        composeView = sheet
        setContentView(windowRoot)
        onBackPressedDispatcher.addCallback(this, ActivityBackCallback(this, true, 18))
        // Collection runs in lifecycleScope, so it stops when the activity is destroyed; every
        // view it touches is created above, before the first render.
        lifecycleScope.launch { browseViewModel.state.collect { render(it) } }
    }

    private fun iconButton(label: String, handler: ViewClickHandler?): TextView =
        createTextView(20f, ThemeColors.colors(this).textPrimary, FontWeight2.Regular, label).asIconButton(handler)

    /** Takes over the view model's state, opening the config screen once when there is no account. */
    fun render(ui: WebDAVUiState) {
        baseUrl = ui.account?.baseURLString
        currentPath = ui.currentPath
        items = ui.items
        selectedItems = ui.selectedItems
        // Derived from selectedItems by path, as a plain lookup set.
        selectedPaths = ui.selectedItems.map { it.path }.toSet()
        isLoadingState = ui.isLoading
        errorMessage = ui.errorMessage
        filterOptions = ui.thumbnailDataByPath
        // Runs before the view refresh so that new thumbnails are cached by the time rows rebind.
        updateImageMap(ui.thumbnailDataByPath.keys)
        if (ui.account == null) {
            if (!hasRedirectedToConfig) {
                hasRedirectedToConfig = true
                configActivityLauncher.launch(
                    Intent(this, NativeWebDAVConfigActivity::class.java)
                        .putExtra(NativeWebDAVConfigActivity.EXTRA_ENTER_BROWSER, true),
                )
            }
        } else {
            updateBrowserViews()
        }
    }

    /** Decodes the thumbnails that arrived since the last state into the cache. */
    fun updateImageMap(paths: Set<String>) {
        // Reads the bytes from the view model's current state and decodes only keys not seen
        // before. For example, if the previous keys were {a,b} and the new keys are {a,b,c}, only
        // c is decoded. If decoding returns null, nothing is cached, but the path is still
        // recorded below, so it is not decoded again.
        val data = browseViewModel.state.value.thumbnailDataByPath
        for (path in paths - imagePaths) {
            val bytes = data[path] ?: continue
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.let { thumbnailCache.put(path, it) }
        }
        // The difference must be taken before imagePaths is overwritten on the next line;
        // otherwise it would always be empty.
        val changed = paths - imagePaths
        imagePaths = paths
        for (path in changed) {
            // Only rows in the adapter's current, filtered list are refreshed; paths hidden by the
            // folder filter are skipped.
            val pos = rowAdapter.items.indexOfFirst { (it as WebDAVItem).path == path }
            if (pos >= 0) rowAdapter.notifyItemChanged(pos)
        }
    }

    fun updateBrowserViews() {
        // Normalises leading slashes, e.g. "//photos/a" becomes "/photos/a" and an empty path
        // becomes "/".
        pathLabel.text = "/" + currentPath.trimStart('/')
        // Checked in order: loading with no items, then an error, then an empty folder. Loading
        // while items exist shows no message, so the old list stays visible.
        val message = when {
            isLoadingState && items.isEmpty() -> "\u52a0\u8f7d\u4e2d\u2026"
            errorMessage != null -> errorMessage
            !isLoadingState && items.isEmpty() -> "\u6b64\u6587\u4ef6\u5939\u4e3a\u7a7a"
            else -> null
        }
        statusLabel.text = message.orEmpty()
        statusLabel.visibility = if (message == null) View.GONE else View.VISIBLE
        refreshViews()
    }

    /** The folders of the current listing, for the filter menu. */
    fun folderNames(): List<String> = items.filter { it.isDirectory }.map { it.name }

    /** Shows the folders, or only the picked one, then the images. */
    fun applyFilters() {
        // Every non-directory row is kept; directories are kept only under ALL_FOLDERS or when the
        // name matches. For example, with filter "A", folders A and B and two images, the list
        // shows A and both images.
        rowAdapter.items = items.filter { !it.isDirectory || selectedFilter == ALL_FOLDERS || it.name == selectedFilter }
        rowAdapter.notifyDataSetChanged()
    }

    fun refreshViews() {
        rowAdapter.selectedKeys = selectedItems
        // Blocks row interaction while an import is being opened.
        rowAdapter.enabled = !opening
        val count = selectedItems.size
        importButton.text = if (count > 0) "\u5bfc\u5165 $count \u5f20" else "\u5bfc\u5165"
        importButton.isEnabled = count > 0 && !opening
        // Half alpha signals a disabled button, either because nothing is selected or because
        // opening is true.
        importButton.alpha = if (importButton.isEnabled) 1f else 0.5f
        applyFilters()
    }

    fun openDirectory(path: String, forward: Boolean) {
        captureAndLoad(path, forward)
    }

    /** Closes an open preview and lists [path]; [forward] is true when going into a folder. */
    fun captureAndLoad(path: String, forward: Boolean) {
        // Removes any preview overlay left on the root before the listing changes.
        placeholderFrame?.let(windowRoot::removeView)
        placeholderFrame = null
        currentItem = null
        // Resets the filter because folder names from the old listing do not apply to the new one.
        selectedFilter = ALL_FOLDERS
        browseViewModel.loadItems(path)
        recyclerViewHandle?.scrollToPosition(0)
    }

    fun closeWithAnimation() {
        val sheet = composeView
        if (sheet == null) {
            finish()
        } else {
            // Slides the sheet down by its own height over 200 ms, then finishes in the end
            // action.
            sheet.animate().translationY(sheet.height.toFloat()).setDuration(200L).withEndAction { finish() }.start()
        }
    }

    fun updateRecyclerPadding() {
        // Horizontal padding is 16dp and bottom padding is 8dp; only the top comes from
        // recyclerPaddingTop.
        recyclerViewHandle?.setPadding(dpToPx(16), recyclerPaddingTop, dpToPx(16), dpToPx(8))
    }

    private fun startImport() {
        // Guards against double taps and imports with nothing selected.
        if (opening || selectedItems.isEmpty()) return
        opening = true
        // Redraws before launching, so the button and the rows are disabled right away.
        refreshViews()
        lifecycleScope.launch { ScreenEffect(6, this@NativeWebDAVBrowserActivity).invoke(this) }
    }

    fun createTextView(sizeSp: Float, color: Int, weight: FontWeight2, text: String): TextView = TextView(this).apply {
        textStyler.setStyledText(this, text, weight)
        textSize = sizeSp
        setTextColor(color)
    }

    fun createIcon(resId: Int, color: Int, sizeDp: Int): ImageView = tintedIcon(this, resId, color, sizeDp)

    fun createRippleBackground(radii: FloatArray): RippleDrawable = surfaceRipple(this, radii)

    fun createRoundedBackground(color: Int, radiusDp: Float): GradientDrawable = GradientDrawable().apply {
        // Converts the radius from dp to pixels, e.g. 22dp at density 3 gives 66px, which fully
        // rounds the ends of the 44dp import button.
        cornerRadius = radiusDp * resources.displayMetrics.density
        setColor(color)
    }
}
