/*
 * Keeps the WebDAV browser's screen state in one flow, exposed under several names and wrapped for
 * the config screen. Creating the view model loads the saved account and, when one exists, starts
 * listing the empty path. Each new listing cancels the previous one, so only the newest listing is
 * tracked.
 */
package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.selrotec.data.model.WebDAVAccountItem
import com.selrotec.data.webdav.SynologyThumbService
import com.selrotec.data.webdav.WebDAVAccountStore
import com.selrotec.data.webdav.WebDAVService
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore

class WebDavBrowserViewModel @Inject constructor(
    internal val webDavService: WebDAVService,
    internal val accountStore: WebDAVAccountStore,
    internal val thumbService: SynologyThumbService
) : ViewModel() {
    private val _state = MutableStateFlow(
        WebDAVUiState("", emptyList(), false, null, emptySet(), null, null, null, false, emptyMap())
    )
    val state: MutableStateFlow<WebDAVUiState> get() = _state
    internal val stateFlow: MutableStateFlow<WebDAVUiState> get() = _state
    @JvmField
    val uiState: MutableStateFlow<WebDAVUiState> = _state
    val service: WebDAVService get() = webDavService
    val config: WebDAVAccountStore get() = accountStore

    /** The form's state as a holder, for the config screen. */
    val configState = StateHolder(_state)

    /** Turns true once a tested account was saved. */
    val saved = StateHolder(false)
    /**
     * Declared before the init block, so its null initializer runs first. If it were placed after
     * init, it would overwrite the job that init starts.
     */
    private var loadJob: Job? = null

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Lets at most three callers hold a permit at once.
     */
    internal val thumbLimiter = Semaphore(3)

    init {
        refreshAccount()
    }

    fun refreshAccount() {
        val account: WebDAVAccountItem? = accountStore.loadAccount()
        _state.update { it.copy(account = account) }
        if (account != null) {
            loadItems("")
        }
    }

    fun loadItems(path: String) {
        AppLogger.log(LogCategory.WEBDAV, "loadItems path='$path'", "prevJob active=${loadJob?.isActive}")
        // The previous listing is cancelled before the new one starts, and loadJob then tracks
        // only the newest.
        loadJob?.cancel()
        loadJob = viewModelScope.launch(block = SyncTaskLambda(this, path, null, 4) as suspend CoroutineScope.() -> Unit)
    }
}
