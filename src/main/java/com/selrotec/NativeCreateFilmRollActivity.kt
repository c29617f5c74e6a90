/*
 * Shows a full-screen Compose sheet for picking a film model, either to open a new roll or to
 * change the model of an existing one. Intent extras decide the mode: edit mode needs the source
 * "detail" plus a roll id, and otherwise a pick moves on to NativeCreateFilmRollConfirmActivity
 * along with the home camera extras. The suggestion list is rebuilt from the view model's models
 * and rolls flows and the favorites store's revision. Closing by back press, by the screen's back
 * action or after an edit goes through slideOutAndFinish, which slides the ComposeView down before
 * finishing.
 */
package com.selrotec

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import unnamed.ActivityViewModelProvider
import unnamed.CreateFilmRollContent
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.view.WindowCompat
import com.selrotec.data.model.FilmModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import unnamed.FilmModelFavoriteToggle
import unnamed.FilmModelFavoritesStore
import unnamed.updateFilmRollFilmModel
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import unnamed.FilmRollViewModel
import unnamed.HiltNativeActivity
import unnamed.NativeCreateFilmRollScreen
import unnamed.ThemeUtils

/**
 * 新建/修改胶卷型号 — 原生弹窗 Activity。
 */
@AndroidEntryPoint
class NativeCreateFilmRollActivity : HiltNativeActivity(3) {

    @Inject
    lateinit var filmModelFavoritesStore: FilmModelFavoritesStore

    /**
     * ViewModelLazy resolves the instance on first access, through the store, factory and extras
     * suppliers cast to the function types it expects.
     */
    @Suppress("UNCHECKED_CAST")
    private val viewModel: FilmRollViewModel by ViewModelLazy(FilmRollViewModel::class, ActivityViewModelProvider(this, 1) as () -> ViewModelStore,
        ActivityViewModelProvider(this, 0) as () -> ViewModelProvider.Factory, ActivityViewModelProvider(this, 2) as () -> CreationExtras)

    /**
     * Each extra is read lazily from the intent and is null when absent; only the value "detail"
     * changes behaviour.
     */
    private val mode by lazy { intent?.getStringExtra("com.selrotec.extra.CREATE_ROLL_SOURCE") }
    /**
     * A null roll id keeps the sheet in create mode even when the mode is "detail", and makes
     * confirmEdit close without updating.
     */
    private val rollId by lazy { intent?.getStringExtra("com.selrotec.extra.CREATE_ROLL_ROLL_ID") }
    /**
     * Forwarded to the confirm screen, where a null value is sent as an empty string.
     */
    private val homeCameraId by lazy { intent?.getStringExtra("com.selrotec.extra.CREATE_ROLL_HOME_CAMERA_ID") }
    private val homeCameraName by lazy { intent?.getStringExtra("com.selrotec.extra.CREATE_ROLL_HOME_CAMERA_NAME") }

    /**
     * Null until onCreate sets it; in that case slideOutAndFinish finishes at once without
     * animating.
     */
    var composeView: ComposeView? = null

    /**
     * Enabled from construction, so system back animates out instead of finishing immediately.
     */
    private val backPressCallback = object : androidx.activity.OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            slideOutAndFinish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered with the activity as lifecycle owner, so the dispatcher drops the callback
        // when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backPressCallback)

        // Lays out edge to edge; status bar icons turn dark only when the app theme is light.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.navigationBarColor = android.graphics.Color.TRANSPARENT
        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        insetsController.isAppearanceLightStatusBars = !ThemeUtils.isDarkTheme(this)

        val content = ComposeView(this).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            @Suppress("UNCHECKED_CAST")
            setContent(composableLambdaInstance(486788744, true, CreateFilmRollContent(this@NativeCreateFilmRollActivity, 0)) as @Composable () -> Unit)
        }
        // Kept so slideOutAndFinish can animate this same view.
        composeView = content
        setContentView(content)
    }

    @Composable
    fun CreateRollContent() {
        val models by viewModel.filmModelsCache.collectAsState()
        val rolls by viewModel.filmRollsFlow.collectAsState()
        val favoritesRevision by filmModelFavoritesStore.revision.collectAsState()
        // favoriteIds() is a plain call, so the revision flow is the key that makes this list
        // refresh after a favorite changes.
        val favoriteIds = remember(favoritesRevision) { filmModelFavoritesStore.favoriteIds() }

        // 收藏的型号排在前面，其余按胶卷中的使用次数排序
        val suggestedModels = remember(rolls, models, favoriteIds) {
            // Rolls not yet loaded give no suggestions.
            if (rolls == null) return@remember emptyList<FilmModel>()
            val modelOf = models.associateBy { it.id }
            // Example: roll model ids " A", "A", "B", "" and null drop the blank ones, group as
            // A=2 and B=1, and sort to [A, B]; equal counts are ordered by model name, and ids
            // missing from models are dropped.
            val modelFrequency = rolls!!
                .filter { !it.modelId?.trim().isNullOrEmpty() }
                .groupBy { it.modelId?.trim() ?: "" }
                .mapValues { it.value.size }
                .filter { it.value >= MIN_FREQUENCY }
                .entries
                .sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value }.thenBy { modelOf[it.key]?.name ?: "" })
                .mapNotNull { modelOf[it.key] }
            // Favorites keep the store's order; ids with no matching model are skipped.
            val favoriteModels = favoriteIds.mapNotNull { modelOf[it] }
            val favoriteIdSet = favoriteModels.map { it.id }.toSet()
            // Example: favorites [B] and frequency list [A, B] give [B, A], with no model listed
            // twice.
            favoriteModels + modelFrequency.filter { it.id !in favoriteIdSet }
        }

        // Built from the raw ids, so it can hold ids that are absent from models.
        val favoriteModelIds = favoriteIds.toSet()
        val title = if (isEditMode()) "修改胶卷型号" else "打开新卷"

        // Top-bar lookup also matches the custom film; in edit mode, or when no model is found,
        // confirmEdit runs, which just closes for a null model. Favorite and sort callbacks ignore
        // ids not found in models.
        NativeCreateFilmRollScreen(
            viewModel        = viewModel,
            onBack           = { slideOutAndFinish() },
            onCoverClick     = { model, _ -> openPaywall("film_cover", model.id) },
            onTopBarAction   = { modelId, _, _ ->
                val model = models.firstOrNull { it.id == modelId } ?: NativeCreateFilmRollConfirmActivity.customFilm.takeIf { it.id == modelId }
                // A new roll of the custom film is named on the confirm screen.
                if (isEditMode() || model == null) confirmEdit(model) else startConfirmActivity(this, model)
            },
            onCoverSelected  = { model -> startConfirmActivity(this, model) },
            isCreating       = !isEditMode(),
            models           = suggestedModels,
            favoritedIds     = favoriteModelIds,
            onToggleFavorite = { modelId -> models.firstOrNull { it.id == modelId }?.let { FilmModelFavoriteToggle(this, 1).invoke(it) } },
            onSortChange     = { modelId -> models.firstOrNull { it.id == modelId }?.let { FilmModelFavoriteToggle(this, 2).invoke(it) } },
            rollTitle        = title,
        )
    }

    /** Edit mode: the roll takes the picked film, then the sheet closes. */
    private fun confirmEdit(model: FilmModel?) {
        // A local copy lets the null check apply to the lazily read id.
        val id = rollId
        if (model == null || id == null) {
            slideOutAndFinish()
            return
        }
        // The update runs in lifecycleScope, so destroying the activity first cancels it; the
        // sheet slides out only after the update call returns.
        lifecycleScope.launch {
            viewModel.updateFilmRollFilmModel(id, null, model)
            slideOutAndFinish()
        }
    }

    /**
     * This sheet is not finished, so it stays beneath the paywall.
     */
    private fun openPaywall(source: String, feature: String) {
        startActivity(
            Intent(this, NativePaywallActivity::class.java)
                .putExtra("com.selrotec.extra.PAYWALL_SOURCE", source)
                .putExtra("com.selrotec.extra.PAYWALL_FEATURE", feature)
        )
    }

    /**
     * Slides down by the view's current height over 200 ms, then finishes; an unmeasured view has
     * height 0 and just finishes after the delay.
     */
    fun slideOutAndFinish() {
        val view = composeView ?: run { finish(); return }
        val h = view.height.toFloat()
        view.animate().translationY(h).setDuration(200)
            .withEndAction { finish() }
            .start()
    }

    /**
     * Example: mode "detail" with roll id "r1" is edit mode; "detail" with no roll id is create
     * mode.
     */
    fun isEditMode() = mode == "detail" && rollId != null

    companion object {
        /**
         * At 1, every model used by at least one roll is suggested; a higher value hides rarer
         * models.
         */
        private const val MIN_FREQUENCY = 1

        /**
         * This activity stays open under the confirm screen; null home camera values are sent as
         * empty strings.
         */
        @JvmStatic
        fun startConfirmActivity(activity: NativeCreateFilmRollActivity, model: FilmModel) {
            val intent = android.content.Intent(activity, NativeCreateFilmRollConfirmActivity::class.java)
                .putExtra("com.selrotec.extra.CREATE_ROLL_CONFIRM_MODEL_ID", model.id)
                .putExtra("com.selrotec.extra.CREATE_ROLL_CONFIRM_HOME_CAMERA_ID", activity.homeCameraId ?: "")
                .putExtra("com.selrotec.extra.CREATE_ROLL_CONFIRM_HOME_CAMERA_NAME", activity.homeCameraName ?: "")
            activity.startActivity(intent)
        }
    }
}
