/*
 * Hosts a login screen built as an Android View inside Compose, and picks the theme from the mode
 * string. Several remembered state holders are passed to both the view factory and the updater, so
 * a change made by one is visible to the other. The factory also gets the coroutine scope, both
 * DataStatus objects, the auth manager and the callbacks. A launched effect restarts whenever the
 * counter changes.
 */
package unnamed

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.CoroutineScope

@Composable
fun NativeLoginScreen(
    authManager: UserAuthManager,
    themeMode: String,
    initialText: String?,
    action: () -> Unit,
    viewAction: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Any mode other than "light" or "dark" follows the system setting.
    val darkTheme = when (themeMode) {
        "light" -> false
        "dark" -> true
        else -> isSystemInDarkTheme()
    }
    val flagState = remember { mutableStateOf(false) }
    val counterState = remember { mutableIntStateOf(0) }
    val viewState = remember { mutableStateOf<Any?>(null) }
    val helperState = remember { mutableStateOf<Any?>(null) }
    val primaryStatus = remember { DataStatus() }
    val requestStatus = remember { DataStatus() }
    val contextHandler = remember(context) { LambdaDispatcher4(12, context) }
    val counterEffect = remember { MultiStepSuspendLambda(counterState, null, 5) }
    @Suppress("UNCHECKED_CAST")
    LaunchedEffect(counterState.intValue, counterEffect as suspend CoroutineScope.() -> Unit)
    val modifier = Modifier.fillMaxSize()
    val factory = remember(initialText, darkTheme, viewAction, contextHandler, scope, requestStatus, authManager, primaryStatus, action) {
        LoginViewFactoryLambda(initialText, darkTheme, viewAction, contextHandler, helperState, viewState, scope, requestStatus, flagState, authManager, counterState, primaryStatus, action)
    }
    // The updater is rebuilt only when the handler, the view action or the theme changes. The
    // state holders it captures are the same remembered instances.
    val update = remember(contextHandler, viewAction, darkTheme) {
        LoginViewUpdater(viewAction, contextHandler, darkTheme, flagState, counterState, viewState)
    }
    AndroidView(factory = factory, modifier = modifier, update = update)
}

/**
 * Writes through MutableState, so composables that read the flag recompose.
 */
fun setFlagState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
