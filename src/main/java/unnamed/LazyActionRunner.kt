package unnamed

import android.os.LocaleList
import android.util.Log
import android.view.ContextThemeWrapper

import androidx.compose.foundation.gestures.MouseWheelScrollingLogic
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.text.BasicTextKt
import androidx.compose.foundation.text.CoreTextFieldKt
import androidx.compose.foundation.text.LegacyTextFieldState
import androidx.compose.foundation.text.contextmenu.data.TextContextMenuSession
import androidx.compose.foundation.text.contextmenu.internal.AndroidTextContextMenuToolbarProvider
import androidx.compose.foundation.text.contextmenu.internal.DefaultTextContextMenuDropdownProvider_androidKt
import androidx.compose.foundation.text.contextmenu.provider.TextContextMenuDataProvider
import androidx.compose.foundation.text.input.internal.InputMethodManagerImpl
import androidx.compose.foundation.text.input.internal.LegacyTextInputMethodRequest
import androidx.compose.material.ripple.AndroidRippleIndicationInstance
import androidx.compose.material.ripple.AndroidRippleNode
import androidx.compose.material3.DatePickerColors
import androidx.compose.material3.DefaultTwoRowsTopAppBarOverride
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ModalWideNavigationRailState
import androidx.compose.material3.TwoRowsTopAppBarOverrideScope
import androidx.compose.ui.text.AnnotatedString
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import coil.decode.BitmapFactoryDecoder
import coil.decode.GifDecoder

import com.selrotec.SelrotecApp
import com.selrotec.R
import com.selrotec.data.remote.snapshot.DeviceSnapshotService

import kotlin.time.AbstractLongTimeSource

/**
 * Runs one deferred action chosen by kind. The target must be the type cast in that branch, or the
 * cast throws ClassCastException.
 */
internal class LazyActionRunner(
    private val kind: Byte,
    private val target: Any,
) : () -> Any {
    override fun invoke(): Any =
        when (kind.toInt()) {
            0 -> AbstractLongTimeSource.a(target as AbstractLongTimeSource)
            1 -> AndroidRippleIndicationInstance.b(target as AndroidRippleIndicationInstance)
            2 -> AndroidRippleNode.a(target as AndroidRippleNode)
            3 -> AndroidTextContextMenuToolbarProvider.g(target as TextContextMenuDataProvider)
            4 -> BasicTextKt.c(target as AnnotatedString)
            5 -> BitmapFactoryDecoder.a(target as BitmapFactoryDecoder)
            6 -> CoreTextFieldKt.l(target as Orientation)
            7 -> CoreTextFieldKt.i(target as LegacyTextFieldState)
            8 -> DatePickerColors.a(target as DatePickerColors)
            9 -> DefaultTextContextMenuDropdownProvider_androidKt.g(target as TextContextMenuSession)
            10 -> DefaultTwoRowsTopAppBarOverride.j(target as TwoRowsTopAppBarOverrideScope)
            11 -> DeviceSnapshotService.initializeLazy(target as DeviceSnapshotService)
            12 -> DrawerState.c(target as DrawerState)
            13 -> {
                val entitlementManager = target as EntitlementManager
                val appContext = entitlementManager.context
                // Any failure to open the encrypted store is treated as unreadable data.
                try {
                    val masterKey =
                        MasterKey
                            .Builder(appContext)
                            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                            .build()
                    // The store name and both schemes must match the catch branch, so both paths
                    // open the same file.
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
                    // Deleting first makes the retry start from an empty store, so all earlier
                    // entitlement values are lost.
                    appContext.deleteSharedPreferences("entitlement_prefs")
                    val masterKey =
                        MasterKey
                            .Builder(appContext)
                            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                            .build()
                    // A failure here is not caught and reaches the caller.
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
                // The result type is Any, so branches with no value return Unit.
                Unit
            }
            16 -> {
                val builder = target as SheetBuilder
                ContextThemeWrapper(builder.clearButton, R.style.Theme_Selrotec_Material)
            }
            17 -> GifDecoder.a(target as GifDecoder)
            18 -> {
                val node = target as HazeEffectNode
                InvalidateDrawAdapter(node)
            }
            19 -> {
                val watcher = target as JobWatcher
                val job = watcher.job
                // Keep a job running only while there is something to watch
                if (watcher.registry.entries.isEmpty()) {
                    job?.cancel(null)
                    watcher.job = null
                } else if (job == null || !job.isActive) {
                    watcher.job = watcher.startJob()
                }
                Unit
            }
            20 -> InputMethodManagerImpl.a(target as InputMethodManagerImpl)
            21 -> LegacyTextInputMethodRequest.a(target as LegacyTextInputMethodRequest)
            22 -> ModalWideNavigationRailState.b(target as ModalWideNavigationRailState)
            23 -> MouseWheelScrollingLogic.b(target as WheelScrollState)
            // Kinds 24 and 25 do the same thing.
            24 -> {
                val listener = target as QuantityChangeListener
                listener.invoke()
                Unit
            }
            25 -> {
                val listener = target as QuantityChangeListener
                listener.invoke()
                Unit
            }
            26 -> {
                LocaleList.setDefault(target as LocaleList)
                Unit
            }
            27 -> {
                (target as RatioLayout).requestLayout()
                Unit
            }
            28 -> {
                val picker = target as LocationPickerView
                // The keyboard is hidden before the back navigation runs.
                AppUtils2.hideKeyboard(picker)
                picker.onNavigateBack.invoke()
                Unit
            }
            else -> {
                val requester = target as PermissionRequester
                // Requests both fine and coarse location together, and is used for every kind
                // above 28.
                requester.request(arrayOf("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"))
                Unit
            }
        }
}
