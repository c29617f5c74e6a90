/*
 * Shows a pageable list of lens models with a top bar that floats over it on a blurred, tinted
 * backdrop, and wraps that list in a single-select screen that loads its own data. Both screens
 * host an Android `LensPickerView` through `AndroidView` and push state into it on each
 * recomposition through its callback properties and `bindModels`. The top bar reports its height,
 * which becomes the list's top padding and the height of the blur box. The single-select screen
 * holds the list, paging flag, query and error in Compose state, fills them from `LensModelsApi`
 * and binds them back into the view.
 */
package unnamed

import dev.chrisbanes.haze.hazeEffect
import dev.chrisbanes.haze.hazeSource
import dev.chrisbanes.haze.rememberHazeState

import android.content.res.Configuration
import android.os.Build
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.launch

/**
 * Stateless variant: the caller owns the models, paging flag, selection and query, and receives
 * reload, load-more, remote-search and chrome-colour events.
 */
@Composable
fun LensModelPickerScreen(
    models: List<LensModelList>,
    hasMore: Boolean,
    selectedId: String?,
    onReload: () -> Unit,
    onLoadMore: () -> Unit,
    onChromeColorsChanged: (top: Int, overlay: Int) -> Unit,
    onSearchRemote: () -> Unit,
    hasNoneOption: Boolean,
    isDarkMode: Boolean,
    rowContent: (
        model: LensModelList,
        selected: Boolean,
        selectable: Boolean,
        onClick: () -> Unit,
    ) -> Unit,
    query: String?,
) {
    val context = LocalContext.current
    val uiMode = LocalConfiguration.current.uiMode
    val scope = rememberCoroutineScope()
    // Keyed on the context, so one view instance survives recomposition and is shared by both
    // `AndroidView` hosts below.
    val listView = remember(context) { LensPickerView(context, scope) }

    Box(modifier = Modifier.fillMaxSize()) {
        // The flag passed here is true only on Android 12 (API 31) and later.
        val hazeState = rememberHazeState(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        var topBarHeightPx by remember { mutableIntStateOf(0) }
        // Holds an ARGB int; the initial 0 gives `Color(0)`, fully transparent, so no tint shows
        // until the view reports a colour.
        var topBarOverlayColor by remember { mutableIntStateOf(0) }
        // Colour changes fade over 180 ms rather than jumping.
        val animatedTopBarOverlayColor by animateColorAsState(
            targetValue = Color(topBarOverlayColor),
            animationSpec = tween(180),
            label = "lensPickerTopBarHazeOverlay",
        )

        // The factory runs once and wires the height listener; `update` runs on each recomposition
        // and replaces every callback. Its `onChromeColorsChanged` both drives the local tint and
        // forwards the top and overlay colours to the caller.
        AndroidView(
            factory = {
                listView.topBar.setOnHeightChanged { heightPx: Int ->
                    listView.setListTopPadding(heightPx)
                    // Writing this state recomposes the blur box below, so its height tracks the
                    // top bar.
                    topBarHeightPx = heightPx
                }
                listView.onChromeColorsChanged = { _, color: Int ->
                    topBarOverlayColor = color
                }
                listView
            },
            modifier = Modifier
                .fillMaxSize()
                .hazeSource(hazeState),
            update = {
                listView.onReload = onReload
                listView.onLoadMore = onLoadMore
                listView.onChromeColorsChanged = { top: Int, overlay: Int -> topBarOverlayColor = overlay; onChromeColorsChanged(top, overlay) }
                listView.onSearchRemote = onSearchRemote
                listView.rowContent = rowContent
                listView.bindModels(
                    models = models,
                    hasMore = hasMore,
                    selectedId = selectedId,
                    uiModeNight = uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES,
                    hasNoneOption = hasNoneOption,
                    isDarkMode = isDarkMode,
                    query = query,
                )
            },
        )

        // Blurred overlay behind the top bar, sized to the reported top bar height
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .height(with(LocalDensity.current) { topBarHeightPx.toDp() })
                .hazeEffect(hazeState) {
                    // The animated colour is read inside the effect block, so the tint follows the
                    // animation frame by frame.
                    backgroundColor = animatedTopBarOverlayColor
                },
        )

        // Hosted as a separate view above the blur box, so the bar is drawn on the blur rather
        // than under it.
        AndroidView(
            factory = { listView.topBar },
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth(),
        )
    }
}

/**
 * Full-screen single-select picker that encapsulates loading state, search, load-more, and the shared list view.
 * Handles search triggering, page loading, selection, and cancel automatically.
 */
@Composable
fun LensModelSinglePickerScreen(
    modelsApi: LensModelsApi,
    onCancel: () -> Unit,
    onSelected: (LensModelList?) -> Unit,
    title: String = "选择镜头型号",
) {
    val scope = rememberCoroutineScope()
    // All paging state lives here; `currentQuery` is null until the view triggers a remote search,
    // and every later reload or page request reuses it.
    var models by remember { mutableStateOf(listOf<LensModelList>()) }
    var hasMore by remember { mutableStateOf(false) }
    var isLoading by remember { mutableStateOf(false) }
    var currentQuery by remember { mutableStateOf<String?>(null) }
    var isLoadingMore by remember { mutableStateOf(false) }
    var loadError by remember { mutableStateOf<String?>(null) }

    // Keyed on `Unit`, so the first page (offset 0, no query) is requested once, when the screen
    // first enters composition.
    LaunchedEffect(Unit) {
        scope.launch {
            isLoadingMore = false
            loadError = null
            modelsApi.list(query = currentQuery, offset = 0)
                .onSuccess { page ->
                    models = page
                    // Paging stops only when a request returns an empty page. For example, pages
                    // of 20, 20, then 0 leave 40 models and `hasMore` false.
                    hasMore = page.isNotEmpty()
                }
                .onFailure { loadError = it.message }
        }
    }

    fun loadMore() {
        // `isLoadingMore` is set before the coroutine starts, so a second call in the same frame
        // returns here instead of requesting the same offset twice.
        if (!hasMore || isLoadingMore) return
        isLoadingMore = true
        scope.launch {
            loadError = null
            // The offset is the count already held. With 40 loaded, the next request asks from 40
            // and appends the result.
            modelsApi.list(query = currentQuery, offset = models.size)
                .onSuccess { next ->
                    models = models + next
                    hasMore = next.isNotEmpty()
                }
                .onFailure { loadError = it.message }
            isLoadingMore = false
        }
    }

    fun reload() {
        scope.launch {
            // Starts again from offset 0 with the current query and replaces the list instead of
            // appending.
            isLoading = true
            loadError = null
            modelsApi.list(query = currentQuery, offset = 0)
                .onSuccess { page ->
                    models = page
                    hasMore = page.isNotEmpty()
                }
                .onFailure { loadError = it.message }
            isLoading = false
        }
    }

    fun search() {
        isLoading = true
        scope.launch {
            loadError = null
            // Search results replace the list, and a non-empty result re-enables paging from its
            // size.
            modelsApi.search(query = currentQuery)
                .onSuccess { found ->
                    models = found
                    hasMore = found.isNotEmpty()
                }
                .onFailure { loadError = it.message }
            isLoading = false
        }
    }

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background,
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
        ) {
            // The factory sets the three data callbacks once. They call local functions that read
            // the delegated state, so later taps still see the current models and query.
            AndroidView(
                factory = { context ->
                    LensPickerView(context, scope).apply {
                        onReload = { reload() }
                        onLoadMore = { loadMore() }
                        // Copies the view's `query` into `currentQuery` before searching, so
                        // subsequent reloads and page loads are filtered by it too.
                        onSearchRemote = { currentQuery = query; search() }
                    }
                },
                modifier = Modifier.fillMaxSize(),
                update = { view ->
                    view.onCancel = onCancel
                    view.onSelect = {
                        onSelected(it)
                    }
                    // A failed load shows the view's own error row with its retry.
                    view.searchFailed = loadError != null
                    view.bindModels(
                        models = models,
                        hasMore = hasMore,
                        selectedId = null,
                        uiModeNight = view.context.resources.configuration.uiMode and
                            Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES,
                        hasNoneOption = true,
                        query = currentQuery ?: "",
                    )
                },
            )
        }
    }
}
