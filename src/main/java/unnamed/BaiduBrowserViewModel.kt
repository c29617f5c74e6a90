/*
 * Browses a Baidu netdisk folder and keeps what the screen shows in one MutableStateFlow of
 * BrowserState, which state, uiState, entries and updates all read. load fetches the listing in
 * viewModelScope and publishes folders and image files at once. It then replaces them with the
 * items LensLoadingTask builds in batches. A counter lets only the most recent load write its
 * results. The two suspend fetchers return lists and do not write the state themselves.
 */
package unnamed

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.selrotec.data.remote.auth.BaiduAuthService
import com.selrotec.data.remote.baidu.BaiduNetdiskService
import javax.inject.Inject
import com.selrotec.data.remote.baidu.BaiduFile
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class BaiduBrowserViewModel @Inject constructor(
    val authService: BaiduAuthService,
    val netdiskService: BaiduNetdiskService,
) : ViewModel() {

    /**
     * The same StateFlow object as the auth service's, not a copy.
     */
    val massImportAuthed: StateFlow<Boolean> = authService.isAuthenticated

    /**
     * Starts at the root "/" with no items, a null error, an empty selection and every flag false.
     */
    val _state = MutableStateFlow(BrowserState("/", emptyList(), false, null, false, false, emptySet()))
    /**
     * Each load raises this counter. A launched coroutine writes only while its captured value
     * still equals it, so a newer load silences older ones.
     */
    private var loadToken = 0
    /**
     * state and uiState hand out the same flow as _state.
     */
    val state: MutableStateFlow<BrowserState> = _state
    val uiState: MutableStateFlow<BrowserState> get() = _state

    /** The entries of the folder shown. */
    val entries: Flow<List<CacheFileHolder>> = _state.map { it.items }.distinctUntilChanged()

    /** Every change of the browser state. */
    val updates: Flow<BrowserState> = _state

    /** The picked files, in list order. */
    fun selectedFiles(): List<BaiduFile> {
        // One snapshot supplies both the items and the selection. Example: items with fs_id 1, 2,
        // 3 and selectedIds {3, 1} return files 1 and 3, in list order.
        val current = _state.value
        return current.items.map { it.file }.filter { it.fs_id in current.selectedIds }
    }

    companion object {
        private val IMAGE_EXTENSIONS = setOf(
            "jpg", "jpeg", "png", "heic", "bmp", "gif", "tif", "tiff", "webp", "avif"
        )

        fun isImageFile(filename: String): Boolean {
            // Takes the text after the last dot, lowercased. "IMG.JPG" gives "jpg" and matches,
            // "a.tar.gz" gives "gz", and a name with no dot gives "" and never matches.
            val ext = filename.substringAfterLast('.', "").lowercase()
            return ext in IMAGE_EXTENSIONS
        }
    }

    fun ensureInitialLoad(force: Boolean) {
        authService.syncAccountContextFromUserAuth()
        val authed = authService.isAuthenticated.value
        val current = _state.value
        Log.d(
            "BaiduBrowser",
            "ensureInitialLoad path=/ force=$force authed=$authed requested=${current.loaded} items=${current.items.size} loading=${current.loading} error=${current.error != null}"
        )
        // A running load blocks this, whatever its path.
        if (!authed || current.loading) return
        // Example: loaded, no error and force false means no load. After an error it reloads with
        // forceRefresh true even when force is false.
        val shouldLoad = force || !current.loaded || current.error != null
        if (shouldLoad) {
            load("/", forceRefresh = force || current.error != null)
        }
    }

    /** Folders first, then image files; each group sorted on its own. */
    suspend fun fetchFolderContents(path: String, forceRefresh: Boolean): List<CacheFileHolder> {
        val allFiles = netdiskService.fetchFileList(path, forceRefresh)
        val dirs = allFiles.filter { it.isDirectory }.map { CacheFileHolder(it, null) }
        val imageFiles = allFiles.filter { !it.isDirectory && isImageFile(it.server_filename) }
        // coroutineScope returns only after every child launched in it has finished.
        val imageItems: List<CacheFileHolder> = coroutineScope { LensLoadingTask().fetchBatches(this, ArrayList(imageFiles), this@BaiduBrowserViewModel) }
        // Each group is sorted without regard to case, and folders always come first: "b.jpg" and
        // "A.png" come out as A.png, then b.jpg.
        val sortedDirs = dirs.sortedBy { it.file.server_filename.lowercase() }
        val sortedImages = imageItems.sortedBy { it.file.server_filename.lowercase() }
        return sortedDirs + sortedImages
    }

    /** Returns (image items, folder items); both are empty when anything fails. */
    suspend fun loadFolderWithImages(path: String): Pair<List<CacheFileHolder>, List<CacheFileHolder>> {
        // Any Exception from the listing or the batches yields two empty lists, the same result as
        // an empty folder.
        return try {
            val allFiles = netdiskService.fetchFileList(path, false)
            val dirs = allFiles.filter { it.isDirectory }.map { CacheFileHolder(it, null) }
            val imageFiles = allFiles.filter { !it.isDirectory && isImageFile(it.server_filename) }
            val imageItems: List<CacheFileHolder> = coroutineScope { LensLoadingTask().fetchBatches(this, ArrayList(imageFiles), this@BaiduBrowserViewModel) }
            // Images come first and folders second; neither list is sorted here.
            Pair(imageItems, dirs)
        } catch (e: Exception) {
            Pair(emptyList(), emptyList())
        }
    }

    fun load(path: String, forceRefresh: Boolean) {
        // Only a repeat of the same path is skipped. A load for another path starts while the
        // first runs, and only the latest load writes the state.
        if (_state.value.loading && _state.value.path == path) {
            Log.d("BaiduBrowser", "skip duplicate load path=$path")
            return
        }
        Log.d("BaiduBrowser", "load start path=$path ignoreCache=$forceRefresh")
        // This is set before launching, so a repeat call for this path sees loading and is
        // skipped.
        _state.update { it.copy(path = path, loading = true, error = null, loaded = false, selectedIds = emptySet()) }
        val token = ++loadToken
        viewModelScope.launch {
            try {
                val allFiles = netdiskService.fetchFileList(path, forceRefresh)
                val dirs = allFiles.filter { it.isDirectory }.map { CacheFileHolder(it, null) }
                val imgFiles = allFiles.filter { !it.isDirectory && isImageFile(it.server_filename) }
                // If a newer load started during the fetch, this one drops its listing.
                if (token != loadToken) return@launch
                _state.update {
                    // The first write shows folders, then image files in listing order, and ends
                    // loading before the batches run.
                    it.copy(items = dirs + imgFiles.map { file -> CacheFileHolder(file, null) }, loading = false, loaded = true)
                }

                val imgItems: List<CacheFileHolder> = if (imgFiles.isNotEmpty()) {
                    coroutineScope { LensLoadingTask().fetchBatches(this, ArrayList(imgFiles), this@BaiduBrowserViewModel) }
                } else emptyList()

                if (token != loadToken) return@launch
                // The second write replaces the items with the batch results; loading and loaded
                // stay as set above.
                _state.update { it.copy(items = dirs + imgItems) }
            } catch (e: Exception) {
                // Only the latest load reports its error, which is the exception message and may
                // be null.
                if (token == loadToken) _state.update { it.copy(loading = false, loaded = false, error = e.message) }
            }
        }
    }
}
