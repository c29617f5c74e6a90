package unnamed

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import android.widget.PopupMenu
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.CameraModelDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The camera model list of the camera picker ([CameraModelPickerScreen]): the user's cameras, "no
 * camera", then the catalog by brand. [ListStateBinder] sets the inputs and callbacks, by the
 * position the screen's caller gives them: [allModels] the cameras listed, [compact] the load in
 * progress, [showCounts] the home picker (several cameras, those in [pinnedItems] checked),
 * [subtitle] the id of the roll's camera, [showCustomEntry] the "no camera" row; [onCancelCallback]
 * loads the list, [onItemAction] searches it, [onSearchCallback] picks no camera, [onDoneCallback]
 * closes, [onSelectionChanged] picks a camera, [onModelRemoved] toggles a camera of the home picker,
 * [onListUpdated] removes one of the user's cameras.
 */
class CameraPickerView(context: Context, scope: CoroutineScope? = null) : FilmPickerView(context, scope) {

    // Callbacks.
    var onCancelCallback: () -> Unit = {}
    @JvmField var onSearchCallback: () -> Unit = {}
    var onDoneCallback: () -> Unit = {}
    var onModelSelected: (Any?, Any?) -> Unit = { _, _ -> }
    var onModelAdded: (Any?, Any?, Any?) -> Unit = { _, _, _ -> }
    var onSearchRequested: (Any?, Any?, Any?, Any?) -> Unit = { _, _, _, _ -> }
    var onListUpdated: (Any?) -> Unit = {}
    var onModelRemoved: (Any?) -> Unit = {}
    var onSelectionChanged: (Any?) -> Unit = {}
    var onHeaderClick: ((Any?) -> Unit)? = null
    var onMenuClick: ((Any?) -> Unit)? = null
    var onItemAction: (Any?, Any?) -> Unit = { _, _ -> }
    var onListSelectionChanged: ((Any?) -> Unit)? = null
    var onDisposableCameraSelected: ((CameraModelDto) -> Unit)? = null

    // Display inputs.
    var enabled = true
        @JvmName("isPickerEnabled") get
        @JvmName("setPickerEnabled") set
    var sortedInitialized = false
    var sortedItems: List<Any?> = emptyList()
    var compact = false
    var title: String? = null
    var showCounts = false
    var subtitle: String? = null
    var pinnedItems: List<Any?> = emptyList()
    var hiddenItems: List<Any?> = emptyList()
    @set:JvmName("setLoadingMoreState")
    var loadingMore = false
    var searchFailed = false
    var searchText: String = ""
    var cancelLabel: String? = null
    var isConfigured = false
    var showCustomEntry = false
    var uiKey: String? = null

    // Selection and paging state.
    @JvmField var query: String = ""
    var currentId: String? = null
    val multiSelect: Boolean get() = showCounts
    var oneTimeMode: Any? = null
    var pickedItems: List<CameraEntry> = emptyList()
    var selectedIds: List<String> = emptyList()
    var sourceModels: List<FilmRollEntity> = emptyList()
    var isLoading = false
    var isLoadingMore = false
    var hasMoreModels = false
    var searchHasMore = false
    var coverCardSource: Any? = null
    val headerLayout: HeaderContainer get() = topBar

    init {
        searchInput.imeOptions = EditorInfo.IME_ACTION_SEARCH
        searchInput.setOnEditorActionListener(EditorActionHandler2(this, 0))
        searchInput.setOnKeyListener(EnterKeyListener(this))
        searchInput.addTextChangedListener(SearchTextWatcher(this, 0))
    }

    override fun createAdapter(): CameraListAdapter = CameraListAdapter(this)

    override fun searchHint(): String = "搜索相机型号"

    /** The list loads when it is shown. */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        scope?.launch { FlagInvokeLambda(0, this@CameraPickerView)() }
    }

    /** A search runs on the keyboard's search key; the cleared field lists all cameras again. */
    override fun onSearchTextChanged(text: String) {
        if (text.isEmpty() && query.isNotEmpty()) {
            query = ""
            onQueryChanged()
        }
    }

    /** Searches the catalog for [query] (all cameras when it is blank). */
    fun onQueryChanged() {
        onItemAction(null, query.trim().ifEmpty { null })
        refreshUi()
    }

    override fun refreshList() = refreshUi()

    /** Rebuilds the rows from the current inputs. */
    fun refreshUi() {
        buildTopBar("选择相机") { onDoneCallback() }
        currentId = subtitle?.ifEmpty { null }
        val cameras = allModels.filterIsInstance<CameraModelDto>()
        val searching = query.isNotBlank()
        val items = ArrayList<Any>()
        val mine = pinnedItems.mapNotNullTo(ArrayList()) { id -> cameras.firstOrNull { it.id == id } }
        if (mine.isNotEmpty() && !searching) items.add(MyCameras(mine, false, false))
        if (showCustomEntry && !searching) items.add(ListItemType.NONE_OPTION)
        for (section in cameras.groupBy { it.displayBrand }.map { (brand, list) -> CameraSection(brand, list.first().brandLogoUrl, list) }) {
            items.add(HeaderItem(section.title, section.brandLogoUrl))
            section.cameras.filterIsInstance<CameraModelDto>().forEach { camera ->
                items.add(CameraItem(camera, if (multiSelect) camera.id in pinnedItems else camera.id == currentId))
            }
        }
        if (cameras.isEmpty()) items.add(
            when {
                compact -> LoadingItem("catalog", "正在加载相机…")
                searching -> MessageItem("没有找到相机")
                else -> ListItemType.LOAD_ERROR
            }
        )
        listAdapter.setItems(items, isDarkMode())
    }

    /** Picks [camera]: toggles it in the home picker, otherwise reports it; null picks no camera. */
    fun selectCamera(camera: CameraModelDto?) {
        when {
            camera == null -> onSearchCallback()
            multiSelect -> onModelRemoved(camera.id)
            else -> onSelectionChanged(camera)
        }
    }

    /** Keeps the picked cameras in the order of [selectedIds]. */
    fun rebuildSelectedList() {
        val byId = allModels.filterIsInstance<CameraModelDto>().associateBy { it.id }
        pinnedItems = selectedIds.filter { it in byId }
    }

    fun removeModel(camera: CameraModelDto) {
        selectedIds = selectedIds - camera.id
        pickedItems = pickedItems.filter { it.id?.trim() != camera.id }
        onListUpdated(camera)
        refreshUi()
    }

    /** The overflow menu of one of the user's cameras: move to front, delete, or another name. */
    fun showModelMenu(anchor: ImageButton, camera: CameraModelDto) {
        val popup = PopupMenu(AlertDialogs.createPopupMenuContext(context), anchor)
        popup.menu.add(0, 1057095936, 0, "置顶")
        popup.menu.add(0, 1057095937, 1, "删除相机")
        val aliases = c(camera)
        aliases.forEachIndexed { index, alias -> popup.menu.add(0, 1057096192 + index, 2 + index, alias) }
        val handler = MenuActionHandler(this, camera, aliases, 3)
        popup.setOnMenuItemClickListener { handler.onMenuItemClick(it) }
        popup.show()
    }

    /** Loads the list again through the binder's load callback. */
    suspend fun loadModels(more: Boolean) {
        if (!more) onCancelCallback()
    }

    fun loadMoreLater(more: Boolean) {
        scope?.launch { loadModels(more) }
    }

    companion object {
        /** The other names a camera model may be shown under. */
        @JvmStatic
        fun c(camera: CameraModelDto): List<String> = camera.displayNameOptions

        /** A borderless circular ripple for icon buttons. */
        @JvmStatic
        fun createRippleBackground(): Drawable =
            RippleDrawable(ColorStateList.valueOf(Color.argb(30, 0, 0, 0)), null, GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(Color.WHITE)
            })
    }
}

/** One line about a camera model: brand, type and year, as far as known. */
fun cameraModelSummary(camera: CameraModelDto, models: List<CameraModelEntry>): String {
    val known = models.firstOrNull { it.id == camera.id } ?: camera
    return listOfNotNull(
        known.displayBrand.trim().ifEmpty { null },
        known.cameraType?.trim()?.ifEmpty { null },
        known.year?.trim()?.ifEmpty { null },
    ).joinToString(" · ")
}
