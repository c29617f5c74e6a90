/*
 * Runs one lazily requested action or builds one value against a target, and the kind byte picks
 * both the target's type and what is done. Kind 13 opens the entitlement encrypted preferences and
 * recreates the file when opening fails, kind 14 reads the effective API origin, kind 16 builds a
 * themed context, and kind 18 wraps a HazeEffectNode in an InvalidateDrawAdapter. Kinds 15 and 24
 * to 28 run side effects and return Unit. Any kind above 28 takes the last branch, which treats
 * the target as a launcher for location permission requests.
 */
package unnamed

import android.os.LocaleList
import android.util.Log
import android.view.ContextThemeWrapper

import androidx.activity.result.ActivityResultLauncher
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey


import com.selrotec.SelrotecApp
import com.selrotec.R


internal class LazyActionRunner(
    private val kind: Byte,
    private val target: Any,
) : () -> Any {
    /**
     * The result type is Any, so a caller that uses the value must cast it to what its kind
     * returns.
     */
    override fun invoke(): Any =
        when (kind.toInt()) {
            0 -> throw UnsupportedOperationException("library-internal: AbstractLongTimeSource.a")
            1 -> throw UnsupportedOperationException("library-internal: AndroidRippleIndicationInstance.b")
            2 -> throw UnsupportedOperationException("library-internal: AndroidRippleNode.a")
            3 -> throw UnsupportedOperationException("library-internal: AndroidTextContextMenuToolbarProvider.g")
            4 -> throw UnsupportedOperationException("library-internal: BasicTextKt.c")
            5 -> throw UnsupportedOperationException("library-internal: BitmapFactoryDecoder.a")
            6 -> throw UnsupportedOperationException("library-internal: CoreTextFieldKt.l")
            7 -> throw UnsupportedOperationException("library-internal: CoreTextFieldKt.i")
            8 -> throw UnsupportedOperationException("library-internal: DatePickerColors.a")
            9 -> throw UnsupportedOperationException("library-internal: DefaultTextContextMenuDropdownProvider_androidKt.g")
            10 -> throw UnsupportedOperationException("library-internal: DefaultTwoRowsTopAppBarOverride.j")
            11 -> throw UnsupportedOperationException("DeviceSnapshotService builds its prefs lazily itself")
            12 -> throw UnsupportedOperationException("library-internal: DrawerState.c")
            13 -> {
                val entitlementManager = target as EntitlementManager
                val appContext = entitlementManager.context
                try {
                    // The master key uses AES-256-GCM. Preference names are encrypted with
                    // deterministic AES-256-SIV so lookups by name still work, and values use
                    // AES-256-GCM.
                    val masterKey =
                        MasterKey
                            .Builder(appContext)
                            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                            .build()
                    EncryptedSharedPreferences.create(
                        appContext,
                        "entitlement_prefs",
                        masterKey,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
                    )
                } catch (e: Exception) {
                    // The stored data can no longer be read: drop it and start with a fresh store
                    Log.w("EntitlementManager", "EncryptedPrefs corrupted, recreating", e)
                    // Deleting the file first lets the second create start from an empty store. An
                    // exception thrown by this retry is not caught and reaches the caller.
                    appContext.deleteSharedPreferences("entitlement_prefs")
                    val masterKey =
                        MasterKey
                            .Builder(appContext)
                            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                            .build()
                    EncryptedSharedPreferences.create(
                        appContext,
                        "entitlement_prefs",
                        masterKey,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
                    )
                }
            }
            14 -> (target as SelrotecApp).apiBackendSettings.effectiveApiOrigin()
            15 -> {
                (target as SettingsRedirectGuard).interceptRedirect()
                // Unit is returned explicitly because every branch of the when expression must
                // yield a value of type Any.
                Unit
            }
            16 -> {
                val builder = target as SheetBuilder
                // Layers the R.style.Theme_Selrotec_Material theme over the builder's activity
                // context, so resources resolved through the wrapper use that theme.
                ContextThemeWrapper(builder.activity, R.style.Theme_Selrotec_Material)
            }
            17 -> throw UnsupportedOperationException("library-internal: GifDecoder.a")
            18 -> {
                val node = target as HazeEffectNode
                InvalidateDrawAdapter(node)
            }
            19 -> throw UnsupportedOperationException("library-internal: JobWatcher.update")
            20 -> throw UnsupportedOperationException("library-internal: InputMethodManagerImpl.a")
            21 -> throw UnsupportedOperationException("library-internal: LegacyTextInputMethodRequest.a")
            22 -> throw UnsupportedOperationException("library-internal: ModalWideNavigationRailState.b")
            23 -> throw UnsupportedOperationException("library-internal: MouseWheelScrollingLogic.b")
            24 -> {
                val listener = target as QuantityChangeListener
                listener.invoke()
                Unit
            }
            // Does the same as kind 24: invokes the listener and returns Unit.
            25 -> {
                val listener = target as QuantityChangeListener
                listener.invoke()
                Unit
            }
            26 -> {
                // Sets the process-wide default locale list, which affects locale-sensitive
                // formatting everywhere in the app afterwards.
                LocaleList.setDefault(target as LocaleList)
                Unit
            }
            27 -> {
                (target as android.view.View).requestLayout()
                Unit
            }
            28 -> {
                val picker = target as LocationPickerView
                // Hides the keyboard before navigating back, so it does not stay open on the
                // previous screen.
                hideKeyboard(picker)
                picker.onNavigateBack.invoke()
                Unit
            }
            else -> {
                // The cast is unchecked. The launcher must take an array of permission names, as
                // launch receives below.
                val requester = target as ActivityResultLauncher<Array<String>>
                // Requests fine and coarse location together, and on Android 12 and later the user
                // may grant only the coarse one.
                requester.launch(arrayOf("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"))
                Unit
            }
        }
}
