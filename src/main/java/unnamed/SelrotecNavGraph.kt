/*
 * Builds the app's top-level Compose navigation host and the startup effects and overlays around
 * it. A saveable NavHostController carries the back stack across configuration changes, and a
 * shared theme-state flow on MainActivity drives route changes from outside the graph. Startup
 * coroutines settle expired orders, request a permission, sync the user cache and pull cloud data.
 * Device checks decide which animation flags are passed to the film roll routes, and helper
 * predicates pick enter and exit animations by the route pair. Login and privacy dialogs are drawn
 * over the graph in a Box, gated by local state.
 */
package unnamed

import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.DialogNavigator
import androidx.navigation.compose.currentBackStackEntryAsState
import com.selrotec.MainActivity

@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
fun SelrotecNavGraph(
    filmRollViewModel: FilmRollViewModel,
    commerceManager: CommerceManager,
    paymentManager: PaymentManager,
    userAuthManager: UserAuthManager?
) {
    val context = LocalContext.current
    
    // Migration state for first launch
    var isMigrationCompleted by remember { mutableStateOf(false) }
    // Stays null until a migrated count is stored; the notice effect below stays silent while it
    // is null or zero.
    var migratedCount by remember { mutableStateOf<Int?>(null) }

    // Nav controller that survives configuration changes through a custom saver
    val navController = rememberSaveable(
        saver = Saver<NavHostController, Bundle>(
            save = { it.saveState() },
            restore = { bundle ->
                NavHostController(context).apply {
                    // Both navigators are registered before restoreState, so the restored back
                    // stack has Compose and dialog navigators to attach to.
                    navigatorProvider.addNavigator(ComposeNavigator())
                    navigatorProvider.addNavigator(DialogNavigator())
                    restoreState(bundle)
                }
            }
        )
    ) {
        // A fresh controller gets the same two navigators as a restored one, so both paths handle
        // the same destination types.
        NavHostController(context).apply {
            navigatorProvider.addNavigator(ComposeNavigator())
            navigatorProvider.addNavigator(DialogNavigator())
        }
    }
    
    // Collect navigation requests from AppLifecycleManager
    val navigationRequest by MainActivity.observedThemeState.collectAsState()
    // Keyed on the request value, so a new request restarts this effect; a null request or a null
    // route does nothing.
    androidx.compose.runtime.LaunchedEffect(navigationRequest) {
        navigationRequest?.route?.let { route ->
            try {
                // Navigating is skipped when the target is already on top, which avoids stacking a
                // duplicate, but the request is still cleared below.
                val currentRoute = navController.currentBackStackEntry?.destination?.route
                if (currentRoute != route) {
                    navController.navigate(route) {
                        when (route) {
                            "onboarding" -> {
                                // For both known routes, this first tries to pop back to an
                                // existing filmroll_list entry; only if none is on the stack is
                                // everything popped with popUpTo(0) inclusive. Other routes get
                                // default options.
                                if (!navController.popBackStack("filmroll_list", inclusive = false)) {
                                    popUpTo(0) { inclusive = true }
                                }
                                launchSingleTop = true
                            }
                            "filmroll_list" -> {
                                if (!navController.popBackStack("filmroll_list", inclusive = false)) {
                                    popUpTo(0) { inclusive = true }
                                }
                                launchSingleTop = true
                            }
                        }
                    }
                }
                // Clearing happens after navigation, so a request whose navigation throws stays
                // set and is only logged.
                MainActivity.clearThemeState()
            } catch (e: Exception) {
                android.util.Log.e("SelrotecNavGraph", "Failed to navigate to $route", e)
            }
        }
    }

    // Route-driven notice once the migration has finished
    val currentBackStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = currentBackStackEntry?.destination?.route
    var hasShownMigrationNotice by remember { mutableStateOf(false) }
    // Runs again on each route change. The flag allows at most one toast per composition, and only
    // on filmroll_list after migration has finished with a positive count; with a count of 0 or
    // null nothing is shown.
    androidx.compose.runtime.LaunchedEffect(currentRoute) {
        val count = migratedCount
        if (currentRoute == "filmroll_list" && isMigrationCompleted && !hasShownMigrationNotice && count != null && count > 0) {
            hasShownMigrationNotice = true
            Toast.makeText(context, "Migrated $count film rolls", Toast.LENGTH_SHORT).show()
        }
    }

    // Read from shared preferences once, when first composed; afterwards only finishAction below
    // changes it.
    var isPrivacyAgreed by remember {
        mutableStateOf(
            context.getSharedPreferences("privacy_prefs", android.content.Context.MODE_PRIVATE)
                .getBoolean("is_privacy_agreed", false)
        )
    }

    // Permission request launcher, driven by the view model
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        filmRollViewModel.onPermissionResult(granted)
    }

    // 订单收口逻辑：自动收口过期订单
    androidx.compose.runtime.LaunchedEffect(Unit) {
        // Both calls run in one coroutine once on entry, so the permission request starts only
        // after the order settlement call returns.
        filmRollViewModel.settleExpiredOrdersIfNeeded()
        filmRollViewModel.requestPermissionIfNeeded(permissionLauncher)
    }

    androidx.compose.runtime.LaunchedEffect(Unit) {
        // With a null userAuthManager this effect does nothing.
        userAuthManager?.syncCloudCache(navController) // Sync user cache on startup
    }

    val allRolls by filmRollViewModel.filmRollsFlow.collectAsState()
    val currentSyncState by filmRollViewModel.queryFlow.collectAsState()

    // Report sync state changes unless the settings screen shows them itself
    val syncRoute = navController.currentBackStackEntryAsState().value?.destination?.route
    // Keyed only on the sync state. The route is read when the effect starts, so a message
    // arriving while settings is on top is not toasted, and a null message never is.
    androidx.compose.runtime.LaunchedEffect(currentSyncState) {
        val message = currentSyncState?.message
        if (message != null && syncRoute != "settings") {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    // Auth & Settings States
    var showLoginDialog by remember { mutableStateOf(false) }
    // Blank key and "unknown" id are the values handed to the login content.
    var initialMasterKey by remember { mutableStateOf("") }
    var initialUserId by remember { mutableStateOf("unknown") }
    var lastCloudSyncDate by remember { mutableStateOf<String?>(null) }

    // Fetch cameraModels at top to keep Compose state tracking consistent
    val cameraModels by filmRollViewModel.cameraModelsCache.collectAsState()
    
    // Device capabilities
    val (isScaleEnabled, isBattleTankEnabled) = remember(context) {
        // Computed once per context. If the ActivityManager is missing, memInfo keeps its default
        // totalMem of 0 and the low-RAM flag defaults to false.
        val activityManager = context.getSystemService(android.app.ActivityManager::class.java)
        val memInfo = android.app.ActivityManager.MemoryInfo().apply { activityManager?.getMemoryInfo(this) }
        
        // totalMem must be in 1..10_737_418_240 (10 × 1024³). A 0 from an unfilled MemoryInfo
        // falls outside the range, so only the system low-RAM flag can mark such a device.
        val isLowRamDeviceFromSystem = activityManager?.isLowRamDevice ?: false
        val memClass = activityManager?.memoryClass ?: 0
        val largeMemClass = activityManager?.largeMemoryClass ?: 0
        // Low-memory device: at most 10 GB of RAM, or flagged low-RAM by the system
        val isBattleTank = (memInfo.totalMem in 1..10_737_418_240L) || isLowRamDeviceFromSystem
        
        // Each scale defaults to 1.0 when the global setting is absent.
        val animScale = android.provider.Settings.Global.getFloat(
            context.contentResolver,
            android.provider.Settings.Global.ANIMATOR_DURATION_SCALE,
            1.0f
        )
        val windowScale = android.provider.Settings.Global.getFloat(
            context.contentResolver,
            android.provider.Settings.Global.WINDOW_ANIMATION_SCALE,
            1.0f
        )
        val transitionScale = android.provider.Settings.Global.getFloat(
            context.contentResolver,
            android.provider.Settings.Global.TRANSITION_ANIMATION_SCALE,
            1.0f
        )

        // Only the animator duration scale decides the first flag. Example: with animations turned
        // off in developer options the scale is 0.0, so isScaleEnabled is false, and
        // isReplicatedRenderReady is false on any SDK.
        Pair(animScale > 0.0f, isBattleTank)
    }

    // 全局 SharedTransitionLayout 渲染优化开关：系统动画开启 + Android 13+
    val isReplicatedRenderReady: Boolean = isScaleEnabled && android.os.Build.VERSION.SDK_INT >= 33

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {

        
        // Initial data loading trigger
        // 每次打开都强制拉取一次云端最新数据并同步
        androidx.compose.runtime.LaunchedEffect(Unit) {
            // Runs on every first composition of this Box, not just after install.
            filmRollViewModel.pullLatestAndSyncInBackground(context)
        }


        androidx.compose.animation.SharedTransitionLayout(modifier = Modifier.fillMaxSize()) {
            // 切换动画统一为 0.2 秒过渡
            val effectiveDuration = 200

            // Start destination follows isMigrationCompleted, which is false on every new
            // composition, so the graph starts at onboarding until the callback below sets it.
            androidx.navigation.compose.NavHost(
                navController = navController,
                startDestination = if (isMigrationCompleted) "filmroll_list" else "onboarding",
                modifier = Modifier.fillMaxSize(),
                enterTransition = {
                    if (isFilmrollForwardTransition(this)) {
                        // Forward moves from filmroll_list slide the new screen in from the right
                        // edge (offset = full width) while fading in; all other entries only fade.
                        slideInHorizontally(initialOffsetX = { fullWidth -> fullWidth }, animationSpec = tween(effectiveDuration)) + fadeIn(animationSpec = tween(effectiveDuration))
                    } else {
                        fadeIn(animationSpec = tween(effectiveDuration))
                    }
                },
                exitTransition = {
                    if (isFilmrollForwardTransition(this)) {
                        fadeOut(animationSpec = tween(effectiveDuration))
                    } else {
                        fadeOut(animationSpec = tween(effectiveDuration))
                    }
                },
                popEnterTransition = {
                    if (isFilmrollForwardTransition(this) || isReturnToFilmrollTransition(this)) {
                        // The screen revealed by a pop does not animate for film roll forward or
                        // return pairs, so only the outgoing screen moves. Example: back from
                        // settings to filmroll_list matches the return check, so filmroll_list
                        // appears at once and settings slides out to the right.
                        EnterTransition.None
                    } else {
                        fadeIn(animationSpec = tween(effectiveDuration))
                    }
                },
                popExitTransition = {
                    if (isFilmrollForwardTransition(this)) {
                        // The outgoing screen slides out to the right edge and fades during the
                        // same 200 ms.
                        slideOutHorizontally(targetOffsetX = { fullWidth -> fullWidth }, animationSpec = tween(effectiveDuration)) + fadeOut(animationSpec = tween(effectiveDuration))
                    } else if (isReturnToFilmrollTransition(this)) {
                        slideOutHorizontally(targetOffsetX = { fullWidth -> fullWidth }, animationSpec = tween(effectiveDuration)) + fadeOut(animationSpec = tween(effectiveDuration))
                    } else {
                        fadeOut(animationSpec = tween(effectiveDuration))
                    }
                }

            ) {
            // Setting the flag changes startDestination and lets the migration notice effect fire
            // on filmroll_list.
            onboardingRoute(navController, onMigrationCompleted = { isMigrationCompleted = true })
            filmrollRoutes(
                sharedTransitionScope = this@SharedTransitionLayout,
                navController = navController,
                viewModel = filmRollViewModel,
                commerceManager = commerceManager,
                userAuthManager = userAuthManager,
                context = context,
                isScaleEnabled = isScaleEnabled,
                isReplicatedRenderReady = isReplicatedRenderReady
            )
        }
        }
        
        // Both dismiss paths clear lastCloudSyncDate along with hiding the dialog, so a reopened
        // dialog starts with no date.
        if (showLoginDialog) {
            CloudLoginDialog(
                onDismiss = {
                    showLoginDialog = false
                    lastCloudSyncDate = null
                }
            ) {
                CloudLoginContent(
                    context = context,
                    initialUserId = initialUserId,
                    initialMasterKey = initialMasterKey,
                    lastCloudSyncDate = lastCloudSyncDate,
                    onDismiss = {
                        showLoginDialog = false
                        lastCloudSyncDate = null
                    }
                )
            }
        }
        
        if (!isPrivacyAgreed) {
            // Remembered per context, so the dialog receives the same lambda across
            // recompositions.
            val finishAction = remember(context) {
                {
                    val prefs = context.getSharedPreferences("privacy_prefs", android.content.Context.MODE_PRIVATE)
                    // The flag is saved before the state flips, so the dialog stays hidden on
                    // later launches as well as now.
                    prefs.edit().putBoolean("is_privacy_agreed", true).apply()
                    isPrivacyAgreed = true
                    Unit
                }
            }
            
            // When the context is not an Activity, exiting does nothing and the dialog stays.
            val exitAction = remember(context) {
                {
                    (context as? android.app.Activity)?.finish()
                    Unit
                }
            }

            PrivacyPolicyDialog(
                onFinish = finishAction,
                onExit = exitAction
            )
        }
    }
}

/**
 * Forward means leaving filmroll_list for settings or for any route whose name contains
 * pending_order_detail; a null target route never matches.
 */
private fun isFilmrollForwardTransition(scope: androidx.compose.animation.AnimatedContentTransitionScope<NavBackStackEntry>): Boolean {
    val initialRoute = scope.initialState.destination.route
    val targetRoute = scope.targetState.destination.route
    
    return (initialRoute == "filmroll_list" && targetRoute == "settings") ||
           (initialRoute == "filmroll_list" && targetRoute?.contains("pending_order_detail") == true)
}

/**
 * True for returning from settings or a pending order detail to filmroll_list, and for going from
 * a pending order detail to settings; routes are compared by exact name except the
 * pending_order_detail substring check.
 */
internal fun isReturnToFilmrollTransition(scope: androidx.compose.animation.AnimatedContentTransitionScope<NavBackStackEntry>): Boolean {
    val initialRoute = scope.initialState.destination.route
    val targetRoute = scope.targetState.destination.route
    
    return (initialRoute == "settings" && targetRoute == "filmroll_list") ||
           (initialRoute?.contains("pending_order_detail") == true && targetRoute == "filmroll_list") ||
           (initialRoute?.contains("pending_order_detail") == true && targetRoute == "settings")
}
