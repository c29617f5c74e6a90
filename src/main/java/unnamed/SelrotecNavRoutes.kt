package unnamed

import android.content.Context
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

/**
 * The first-launch stage of the graph. The V1 photo migration runs from the home screen, so this
 * stage only reports completion, which switches the start destination to the roll list. It does so
 * only while it shows: the switch resets the back stack, which would drop a route requested at start.
 */
fun NavGraphBuilder.onboardingRoute(navController: NavHostController, onMigrationCompleted: () -> Unit) {
    composable("onboarding") {
        LaunchedEffect(Unit) { if (navController.currentBackStackEntry?.destination?.route == "onboarding") onMigrationCompleted() }
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
    }
}

/** The roll list and the screens reached from it (Pro devices, diagnostics, login), as FilmRollScreenLambda adds them. */
@OptIn(ExperimentalSharedTransitionApi::class)
fun NavGraphBuilder.filmrollRoutes(
    sharedTransitionScope: SharedTransitionScope,
    navController: NavHostController,
    viewModel: FilmRollViewModel,
    commerceManager: CommerceManager,
    userAuthManager: UserAuthManager?,
    context: Context,
    isScaleEnabled: Boolean,
    isReplicatedRenderReady: Boolean,
) {
    FilmRollScreenLambda(
        commerceManager, viewModel, navController as SettingsRedirectGuard, userAuthManager, context,
        mutableStateOf(false), isScaleEnabled, isReplicatedRenderReady,
    ).invoke(this)
}

@Composable
fun CloudLoginDialog(onDismiss: () -> Unit, content: @Composable () -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = MaterialTheme.shapes.large) { content() }
    }
}

/** The signed-in cloud account: its user id and last sync date. */
@Composable
fun CloudLoginContent(
    context: Context,
    initialUserId: String,
    initialMasterKey: String,
    lastCloudSyncDate: String?,
    onDismiss: () -> Unit,
) {
    Column(Modifier.padding(24.dp)) {
        Text(initialUserId, style = MaterialTheme.typography.titleMedium)
        if (lastCloudSyncDate != null) Text(lastCloudSyncDate, style = MaterialTheme.typography.bodySmall)
        TextButton(onClick = onDismiss) { Text(context.getString(android.R.string.ok)) }
    }
}

/** The privacy policy dialog that PrivacyPolicyDialogKt draws. */
@Composable
fun PrivacyPolicyDialog(onFinish: () -> Unit, onExit: () -> Unit) {
    PrivacyPolicyDialogKt.PrivacyPolicyDialog(onFinish, onExit, currentComposer, 0)
}
