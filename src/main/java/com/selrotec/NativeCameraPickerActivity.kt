/*
 * Hosts the Compose camera picker in a ComposeView drawn edge to edge, with all picker state held
 * in remembered Compose states. Flows from the shared FilmRollViewModel feed those states through
 * LaunchedEffect blocks, and NativeCameraPickerContent reads and writes them. The pick callback
 * branches on mode: a roll's picker writes the camera to that roll, and the home picker adds it to
 * the home strip. Both branches close through dismissWithAnimation.
 */
package com.selrotec

import android.os.Bundle
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.view.WindowCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import kotlinx.coroutines.launch
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.model.FilmModel
import unnamed.ActivityBackCallback
import unnamed.CameraModelEntry
import unnamed.DispatchRunnable2
import unnamed.FilmRollViewModel
import unnamed.HiltNativeActivity
import unnamed.LambdaDispatcher4
import unnamed.NativeCameraPickerContent
import unnamed.SelrotecTheme
import unnamed.SelrotecUtils3
import unnamed.updateFilmRollCameraModel
import unnamed.UploadStateUpdater
import unnamed.ViewModelAccessor2

/**
 * The camera picker sheet, opened from home ("home" mode) or from a roll ("detail" mode, with the
 * roll id). Slides down when dismissed.
 */
class NativeCameraPickerActivity : HiltNativeActivity(1) {

    /**
     * Wrapped in Lazy and resolved once in onCreate. ViewModelAccessor2 with selectors 1, 0 and 2
     * supplies the store, factory and extras.
     */
    @Suppress("UNCHECKED_CAST")
    val homeViewModel: Lazy<FilmRollViewModel> = ViewModelLazy(FilmRollViewModel::class, ViewModelAccessor2(this, 1) as () -> ViewModelStore,
        ViewModelAccessor2(this, 0) as () -> ViewModelProvider.Factory, ViewModelAccessor2(this, 2) as () -> CreationExtras)

    /**
     * A missing extra falls back to home mode, and the intent is read only on first use.
     */
    private val mode by lazy { intent?.getStringExtra("com.selrotec.extra.CAMERA_PICKER_MODE") ?: "home" }
    /**
     * An empty string when no roll id was passed, as in home mode.
     */
    private val rollId by lazy { intent?.getStringExtra("com.selrotec.extra.CAMERA_PICKER_ROLL_ID").orEmpty() }

    var composeView: ComposeView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onBackPressedDispatcher.addCallback(this, ActivityBackCallback(this, true, 4))
        // The decor stops fitting system windows, so content draws under the bars. Status bar
        // icons turn dark when the theme is light.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = !SelrotecUtils3.isDarkTheme(this)
        val viewModel = homeViewModel.value
        val content = ComposeView(this).apply {
            // The composition is disposed when the view tree's lifecycle is destroyed.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                SelrotecTheme(SelrotecUtils3.isDarkTheme(this@NativeCameraPickerActivity)) {
                    val scope = rememberCoroutineScope()
                    // The roll's camera, checked in a roll's picker (UploadStateUpdater 0 finds it).
                    val rollCamera = remember { mutableStateOf("") }
                    // These states are remembered in the composition, so they survive
                    // recomposition but start over when the activity is recreated.
                    val brandFilter = remember { mutableStateOf<String?>(null) }
                    val cameraModels = remember { mutableStateOf<List<CameraModelEntry>>(emptyList()) }
                    val categoryList = remember { mutableStateOf<List<CameraModelDto>>(emptyList()) }
                    val isSelectingBrand = remember { mutableStateOf(false) }
                    val searchText = remember { mutableStateOf("") }
                    val favoriteIds = remember { mutableStateOf<List<String>?>(null) }
                    val isFavoritesLoading = remember { mutableStateOf(false) }
                    val pendingFilm = remember { mutableStateOf<FilmModel?>(null) }
                    val selectedFilm = remember { mutableStateOf<FilmModel?>(null) }
                    val selectedCamera = remember { mutableStateOf<CameraModelDto?>(null) }
                    val allCameras = viewModel.allCameras.collectAsState()
                    // Reruns whenever the flow's list changes and copies it into the state the
                    // picker edits.
                    LaunchedEffect(allCameras.value) { cameraModels.value = allCameras.value }
                    // The cameras on the home strip: the home picker checks them, and a tap adds or removes one.
                    val homeCameras = viewModel.userCameras.collectAsState()
                    // mapNotNull drops cameras whose id is null, so only real ids are marked.
                    LaunchedEffect(homeCameras.value) { favoriteIds.value = homeCameras.value.mapNotNull { it.id } }
                    val rolls = viewModel.filmRollsFlow.collectAsState()
                    // Keyed on both cameras and rolls, so the roll's camera is looked up again
                    // when either list changes.
                    LaunchedEffect(allCameras.value, rolls.value) { UploadStateUpdater(0, mode, rollId, rollCamera, cameraModels, rolls, viewModel).run() }
                    // The second argument is true only in home mode, and the mode != "home"
                    // argument is true only outside it. The empty-list flag comes from the full
                    // camera list.
                    NativeCameraPickerContent(
                        rollCamera,
                        mode == "home",
                        viewModel,
                        mode,
                        brandFilter,
                        { dismissWithAnimation() },
                        { film -> LambdaDispatcher4(7, this@NativeCameraPickerActivity).invoke(film.id) },
                        scope,
                        allCameras.value.isEmpty(),
                        "camera_picker",
                        { film, picked ->
                            when {
                                // A film in the callback wins over any camera choice and goes to
                                // LambdaDispatcher4 with selector 7. In detail mode, an unpicked
                                // result sends a null id and name to updateFilmRollCameraModel,
                                // and the sheet closes only after that update returns.
                                film != null -> LambdaDispatcher4(7, this@NativeCameraPickerActivity).invoke(film.id)
                                // A roll's picker gives the roll the chosen camera, or none, then closes.
                                mode == "detail" -> selectedCamera.value.takeIf { picked }.let { camera ->
                                    lifecycleScope.launch { viewModel.updateFilmRollCameraModel(rollId, camera?.id, camera?.displayName); dismissWithAnimation() }
                                }
                                // Home's picker puts the chosen camera on the home strip, then closes.
                                else -> {
                                    // takeIf turns an unpicked result into null, so nothing is
                                    // added. A picked camera is added by id and name, with null as
                                    // the third argument.
                                    selectedCamera.value.takeIf { picked }?.let { viewModel.cameraModelCache.addAndSelectCamera(it.id, it.displayName, null) }
                                    // Runs whether or not a camera was added.
                                    FilmRollViewModel.increment()
                                    dismissWithAnimation()
                                }
                            }
                        },
                        rollId,
                        cameraModels,
                        "",
                        mode != "home",
                        categoryList,
                        isSelectingBrand,
                        searchText,
                        favoriteIds,
                        isFavoritesLoading,
                        pendingFilm,
                        selectedFilm,
                        selectedCamera,
                    )
                }
            }
        }
        composeView = content
        setContentView(content)
    }

    /** Slides the sheet down by its height over 200 ms, then finishes. */
    fun dismissWithAnimation() {
        // With no view there is nothing to slide, so the activity finishes at once.
        val view = composeView ?: run { finish(); return }
        // Moving the view down by its own height in pixels puts it just past its bottom edge; for
        // example, an 1800 px tall sheet ends at translationY 1800.
        view.animate().translationY(view.height.toFloat()).setDuration(200L).withEndAction(DispatchRunnable2(20, this)).start()
    }
}
