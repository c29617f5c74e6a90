/*
 * Hosts the app's Compose UI in a single activity whose auth, payment and commerce managers Hilt
 * injects through a context-available listener registered at construction. onCreate passes the
 * intent to SelrotecHelpers2.handleInternalRoute, enables edge-to-edge bars and sets bar icon
 * styles by platform level and theme. It then installs the composable content, and onNewIntent
 * repeats the routing for later intents. A companion StateFlow holds one nullable
 * InternalNavigationRequest shared by the whole process.
 */
package com.selrotec

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView

import androidx.lifecycle.ViewModelProvider

import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow

import unnamed.WindowInsetsAdapter
import unnamed.FilmRollViewModel
import unnamed.LegacyInsetsController
import unnamed.ApiR30InsetsController
import unnamed.ApiR35InsetsController
import unnamed.EdgeToEdgeHelper
import unnamed.PaymentManager
import unnamed.CommerceManager
import unnamed.ThemeResolver
import unnamed.LazyViewModelDelegate
import unnamed.UserAuthManager
import unnamed.ActivityComponentManager
import unnamed.ActivityInjector
import unnamed.InternalNavigationRequest
import unnamed.SelrotecHelpers2
import unnamed.SelrotecUtils2
import unnamed.ContentLayout
import unnamed.SystemBarAppearance
import unnamed.SelrotecUtils3
import unnamed.MainContentLambda
import unnamed.DarkModeDetector
import unnamed.ViewModelOwnerLambda

@AndroidEntryPoint
class MainActivity : ComponentActivity(), dagger.hilt.internal.GeneratedComponentManagerHolder {

    @Inject
    lateinit var userAuthManager: UserAuthManager

    @Inject
    lateinit var paymentManager: PaymentManager

    @Inject
    lateinit var commerceManager: CommerceManager

    /** Set once ActivityInjector has filled the fields above. */
    @JvmField
    var injected = false

    /**
     * Built on first access, so the activity component is created only when generatedComponent,
     * componentManager or the view model factory first asks for it.
     */
    private val componentManager by lazy { ActivityComponentManager(this) }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    /** Hilt's view model factory finds the activity component through this. */
    override fun componentManager(): dagger.hilt.internal.GeneratedComponentManager<*> = componentManager

    /**
     * Added in the initializer so the listener is in place before ComponentActivity dispatches
     * context availability during its onCreate. Added any later, it would miss that dispatch and
     * the injected fields would stay unset.
     */
    init {
        addOnContextAvailableListener(ActivityInjector(this, 0))
    }

    /**
     * Hilt's activity factory wraps the default one, so view models obtained through this
     * activity, including viewModel below, can receive injected dependencies.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)

    companion object {
        val themeState = MutableStateFlow<InternalNavigationRequest?>(null)
        // This is the same MutableStateFlow object, not a read-only view, so writes through either
        // name reach the collectors of both.
        val observedThemeState = themeState
        @JvmField
        var hasCustomTheme: Boolean = false

        fun clearThemeState() {
            themeState.value = null
        }
    }

    val viewModel: FilmRollViewModel by LazyViewModelDelegate(
        FilmRollViewModel::class,
        ViewModelOwnerLambda(this, 1),
        ViewModelOwnerLambda(this, 0),
        ViewModelOwnerLambda(this, 2)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getIntent keeps the launch intent across recreation, so a recreated activity routes that
        // intent again.
        SelrotecHelpers2.handleInternalRoute(intent)

        val transparentBarStyle = SystemBarAppearance(0, 0, 0, DarkModeDetector(9))
        val scrimBarStyle = SystemBarAppearance(
            EdgeToEdgeHelper.defaultLightScrim,
            EdgeToEdgeHelper.defaultDarkScrim,
            0,
            DarkModeDetector(9)
        )
        EdgeToEdgeHelper.enable(this, transparentBarStyle, scrimBarStyle)

        val activityWindow = window

        val insetsAdapter = WindowInsetsAdapter(activityWindow.decorView)

        // API 35 and above, API 30 to 34, and everything older each get their own controller; a
        // device on API 33 takes the middle branch.
        val insetsController = when {
            Build.VERSION.SDK_INT >= 35 -> ApiR35InsetsController(activityWindow, insetsAdapter)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> ApiR30InsetsController(activityWindow, insetsAdapter)
            else -> LegacyInsetsController(activityWindow, insetsAdapter)
        }

        // Status bars get the light-bar style only outside dark theme, while navigation bars get
        // false whatever the theme.
        val shouldUseDarkIcons = !SelrotecUtils3.isDarkTheme(this)
        insetsController.setLightStatusBars(shouldUseDarkIcons)
        insetsController.setLightNavigationBars(false)

        val content: @Composable () -> Unit = { MainContentLambda(this, 0).Content() }
        val contentRoot = window.decorView.findViewById<ViewGroup>(android.R.id.content)!!

        // Reuse an existing ComposeView if the content root already holds one
        val composeView = contentRoot.getChildAt(0) as? ComposeView
        if (composeView != null) {
            // A null parent context makes the composition find its recomposer from the window
            // rather than from an enclosing composition.
            composeView.setParentCompositionContext(null)
            composeView.setContent(content as @Composable () -> Unit)
        } else {
            val newComposeView = ComposeView(this)
            newComposeView.setParentCompositionContext(null)
            newComposeView.setContent(content as @Composable () -> Unit)

            val decorView = window.decorView

            // A ComposeView reads its lifecycle, view model store and saved-state owners from the
            // view tree when it is attached, so these tags must be set before setContentView. Each
            // tag is set only when no owner is found, which keeps any existing owner.
            if (SelrotecUtils2.findLifecycleOwner(decorView) == null) {
                decorView.setTag(R.id.view_tree_lifecycle_owner, this)
            }
            if (ThemeResolver.findViewModelStoreOwner(decorView) == null) {
                decorView.setTag(R.id.view_tree_view_model_store_owner, this)
            }
            if (SelrotecUtils3.findSavedStateRegistryOwner(decorView) == null) {
                decorView.setTag(R.id.view_tree_saved_state_registry_owner, this)
            }

            setContentView(newComposeView, ContentLayout.defaultParams)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent, and any later recreation, use this newest intent instead of
        // the launch one, and routing then runs on it.
        setIntent(intent)
        SelrotecHelpers2.handleInternalRoute(intent)
    }
}
