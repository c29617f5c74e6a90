package unnamed

import androidx.navigation.NavHostController

/** The navigation controller of the settings/roll screens' Compose graph. */
typealias SettingsRedirectGuard = NavHostController

/** The screens' back action: leaves the destination on top of the back stack. */
fun NavHostController.interceptRedirect(): Boolean = popBackStack()
