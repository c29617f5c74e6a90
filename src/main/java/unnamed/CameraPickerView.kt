package unnamed

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.widget.ImageButton
import android.widget.PopupMenu
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.CameraModelDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The camera model list of the camera picker: the user's cameras, "no camera", then the catalog by
 * brand. The callbacks and display inputs are set by [ListStateBinder].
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
    var multiSelect = false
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

    override fun createAdapter(): CameraListAdapter = CameraListAdapter(this)

    override fun searchHint(): String = "搜索相机型号"

    override fun onSearchTextChanged(text: String) {
        query = text
        onQueryChanged()
    }

    /** The search text changed: the list is filtered at once and the catalog searched. */
    fun onQueryChanged() {
        searchText = query
        onSearchRequested(query, null, null, null)
        refreshUi()
    }

    override fun refreshList() = refreshUi()

    /** Rebuilds the rows from the current inputs. */
    fun refreshUi() {
        buildTopBar(title ?: "选择相机") { onCancelCallback() }
        val cameras = allModels.filterIsInstance<CameraModelDto>()
        val hidden = hiddenItems.filterIsInstance<CameraModelDto>().map { it.id }.toSet()
        val q = searchText.trim().lowercase()
        val shown = cameras.filter { it.id !in hidden }.filter { camera ->
            q.isEmpty() || listOf(camera.displayName, camera.name, camera.brand).any { it.lowercase().contains(q) }
        }
        val items = ArrayList<Any>()
        if (cancelLabel != null && q.isEmpty()) items.add(ListItemType.CAMPAIGN_BANNER)
        val mine = ArrayList(pinnedItems.filterIsInstance<CameraModelDto>())
        if (mine.isNotEmpty() && q.isEmpty()) items.add(MyCameras(mine, !compact, !multiSelect))
        if (showCustomEntry) items.add(ListItemType.NONE_OPTION)
        if (searchFailed && shown.isEmpty()) items.add(ListItemType.LOAD_ERROR)
        for ((brand, list) in shown.groupBy { it.displayBrand }) {
            items.add(HeaderItem(brand, list.first().brandLogoUrl))
            list.forEach { items.add(CameraItem(it, it.id in selectedIds || it.id == currentId)) }
        }
        if (isLoading && shown.isEmpty()) items.add(LoadingItem("catalog", "正在加载相机…"))
        if (!isLoading && !searchFailed && shown.isEmpty()) items.add(MessageItem(subtitle ?: "没有找到相机"))
        if (loadingMore || (q.isNotEmpty() && searchHasMore)) items.add(if (q.isEmpty()) ListItemType.LOADING_MORE else ListItemType.SEARCH_LOADING)
        listAdapter.setItems(items, multiSelect)
    }

    /** Picks [camera]: toggles it in multi-select, otherwise reports it and finishes. */
    fun selectCamera(camera: CameraModelDto?) {
        if (camera == null) {
            currentId = null
            onModelSelected(null, null)
            refreshUi()
            return
        }
        if (multiSelect) {
            selectedIds = if (camera.id in selectedIds) selectedIds - camera.id else selectedIds + camera.id
            onSelectionChanged(camera)
            rebuildSelectedList()
            refreshUi()
        } else {
            currentId = camera.id
            onModelSelected(camera, ApiErrorParser.displayNameOf(camera, pickedItems))
        }
    }

    /** Keeps the picked cameras in the order of [selectedIds]. */
    fun rebuildSelectedList() {
        val byId = allModels.filterIsInstance<CameraModelDto>().associateBy { it.id }
        onListUpdated(selectedIds.mapNotNull { byId[it] })
    }

    fun removeModel(camera: CameraModelDto) {
        selectedIds = selectedIds - camera.id
        pickedItems = pickedItems.filter { it.id?.trim() != camera.id }
        onModelRemoved(camera)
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

    /** Loads the catalog ([more] for the next page) through the binder's search callback. */
    suspend fun loadModels(more: Boolean) {
        if (more) isLoadingMore = true else isLoading = true
        try {
            onSearchRequested(query, more, null, null)
        } finally {
            isLoading = false
            isLoadingMore = false
        }
        refreshUi()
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
