/*
 * Hosts a classic Android camera picker view inside Compose and lays a blurred top bar over it.
 * CameraModelPickerScreen makes one CameraPickerView per context and builds it through a factory
 * that is also handed the top bar's height and color states. Every list parameter reaches the view
 * through a ListStateBinder that serves as the AndroidView update. The top bar reads those two int
 * states, so its size and tint follow whatever is written into them. itemKey turns each list row
 * into a string key.
 */
package unnamed

import dev.chrisbanes.haze.hazeEffect
import dev.chrisbanes.haze.hazeSource
import dev.chrisbanes.haze.rememberHazeState

import android.content.Context
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.model.FilmModel
import kotlinx.coroutines.launch
import android.os.Build
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.viewinterop.AndroidView

const val DEFAULT_INDEX = 0
/**
 * Matches a run of one or more whitespace characters, so splitting "a   b" on it gives two tokens,
 * not four.
 */
private val WHITESPACE_REGEX = "\\s+".toRegex()

/**
 * Typed callbacks are wrapped into untyped lambdas before they reach the view. A value of the
 * wrong runtime type passed back through one of them throws ClassCastException at the cast.
 */
@Composable
fun CameraModelPickerScreen(
    items: List<*>,
    enableBannerAd: Boolean,
    gallery: String?,
    onRefresh: () -> Unit,
    showMyCameras: Boolean,
    emptyMessage: String?,
    myCameras: List<*>,
    recentCameras: List<Any?>,
    searchResults: List<*>,
    showPreset: Boolean,
    isSearching: Boolean,
    searchQuery: String,
    onSelectStarted: () -> Unit,
    onMyCamerasClick: () -> Unit,
    onItemClick: (String, String) -> Unit,
    onItemLongClick: ((String, String, String) -> Unit)?,
    onItemMenu: (String, String, String) -> Unit,
    onModelSelected: (CameraModelDto) -> Unit,
    onPreviewChanged: ((String) -> Unit)?,
    onShown: () -> Unit,
    onPageSelected: (CameraModelDto) -> Unit,
    onFilterSelectableChanged: ((FilmModel) -> Unit)?,
    onSearchQueryChange: ((FilmModel) -> Unit)?,
    onItemBound: ((String?, String?) -> Unit)?,
    grouped: Boolean,
    onPurchaseClick: (suspend () -> Unit)?,
    bannerText: String?,
    isLoading: Boolean,
) {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val scope = rememberCoroutineScope()
    // The view is created once per context and keeps the composition's scope, so coroutines it
    // starts end when this screen leaves composition.
    val pickerView = remember(context) { CameraPickerView(context, scope) }

    // The wrapper is rebuilt only when a different onShown instance is passed.
    val accentRef = remember(onShown) { DeferredActionLambda(onShown, null, 3) }
    LaunchedEffect(Unit, accentRef)

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Blur is requested only on API 31 and up; older devices get the overlay without blur.
        val hazeState = rememberHazeState(Build.VERSION.SDK_INT >= 31)
        val topBarHeightPx = remember { mutableIntStateOf(0) }
        // Holds an ARGB int. The starting 0 is fully transparent, so the bar shows no tint until a
        // color is stored.
        val dynamicColor = remember { mutableIntStateOf(0) }

        // A stored color change fades over 180 ms instead of switching at once.
        val animatedBarColor = animateColorAsState(
            targetValue = Color(dynamicColor.intValue),
            animationSpec = tween(180),
            label = "cameraPickerTopBarHazeOverlay",
        )
        // Marks the picker as the content the top bar blurs.
        val carouselModifier =
            Modifier.fillMaxSize().hazeSource(hazeState)

        val hapticRef = remember(pickerView) {
            // The factory receives both int states that size and tint the top bar.
            MultiCaseLambda(pickerView, topBarHeightPx, dynamicColor, 19)
        }
        // Rebuilt only when one of the bound values or the UI mode changes.
        val listBinder = remember(
            onRefresh, onSelectStarted, onMyCamerasClick, onItemClick, onItemLongClick, onItemMenu,
            onModelSelected, onPreviewChanged, onPageSelected, onFilterSelectableChanged,
            onSearchQueryChange, onItemBound, grouped, onPurchaseClick, items, enableBannerAd, gallery,
            showMyCameras, emptyMessage, myCameras, recentCameras, searchResults, showPreset,
            isSearching, searchQuery, bannerText, isLoading, configuration.uiMode,
        ) {
            // The item menu lambda drops its fourth argument. A null long-click callback becomes a
            // no-op, while null filter and search callbacks are passed on as null.
            ListStateBinder(
                onRefresh,
                onSelectStarted,
                onMyCamerasClick,
                { a, b -> onItemClick(a as String, b as String) },
                { a, b, c -> onItemLongClick?.invoke(a as String, b as String, c as String) },
                { a, b, c, _ -> onItemMenu(a as String, b as String, c as String) },
                { onModelSelected(it as CameraModelDto) },
                { onPreviewChanged?.invoke(it as String) },
                { onPageSelected(it as CameraModelDto) },
                onFilterSelectableChanged?.let { f -> { v: Any? -> f(v as FilmModel) } },
                onSearchQueryChange?.let { f -> { v: Any? -> f(v as FilmModel) } },
                { a, b -> onItemBound?.invoke(a as String?, b as String?) },
                grouped,
                onPurchaseClick?.let { f -> { _: Any? -> scope.launch { f() } } },
                items,
                enableBannerAd,
                gallery,
                showMyCameras,
                emptyMessage,
                myCameras,
                recentCameras,
                searchResults,
                showPreset,
                isSearching,
                searchQuery,
                bannerText,
                isLoading,
                configuration.uiMode,
            )
        }
        // Compose calls listBinder after creation and again whenever a new binder instance is
        // remembered, pushing the current state into the view.
        AndroidView(
            factory = hapticRef as (Context) -> CameraPickerView,
            update = listBinder,
            modifier = carouselModifier,
        )

        // Height starts at 0 px, so the bar takes no space until set. For example, 168 px at
        // density 2.625 becomes 64 dp.
        val topBarModifier =
            Modifier.align(Alignment.TopCenter).fillMaxWidth().height(with(LocalDensity.current)
            { topBarHeightPx.intValue.toDp() })
        // Uses the animated color, so each tint change blends over the blurred picker.
        Box(modifier = topBarModifier.hazeEffect(hazeState) { backgroundColor = animatedBarColor.value })

        val bottomBarModifier = Modifier.align(Alignment.TopCenter).fillMaxWidth()
        // Created once per picker view, so both AndroidViews share the same view instance.
        val heightHandler = remember(pickerView) { HeightChangeHandler(pickerView, 1) }
        AndroidView(
            factory = heightHandler as (Context) -> android.view.View,
            modifier = bottomBarModifier,
        )
    }
}

// Stable key for each row of the picker list.
fun itemKey(item: HeaderBase): String = when (item) {
    // Branches are tried in order, and the first match wins. Fixed-key rows are unique only if
    // each appears at most once. A camera with id 42 gives "camera:42:false", and unmatched rows
    // fall back to their toString.
    ListItemType.CAMPAIGN_BANNER -> "promo"
    is HeaderItem -> "header:${item.title}"
    is CameraItem -> "camera:${item.camera.id}:false"
    is MyCameras -> "my_cameras"
    ListItemType.NONE_OPTION -> "none"
    ListItemType.LOAD_ERROR -> "error"
    is LoadingItem -> "loading:${item.key}"
    is MessageItem -> "hint:${item.label}"
    ListItemType.SEARCH_LOADING -> "search_more"
    ListItemType.LOADING_MORE -> "catalog_more"
    else -> "item:$item"
}
