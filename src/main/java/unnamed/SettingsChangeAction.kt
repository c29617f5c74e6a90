/*
 * Settings action on NativeSettingsActivity chosen by the mode byte, which ends by calling the
 * function held in callback. Mode 0 saves a colour scheme to the view model's preferences and sync
 * state. Any other mode treats the value as a language. If it differs from the saved language, it
 * is applied and persisted with a bumped epoch, a home reload is launched, and the activity is
 * recreated.
 */
package unnamed

import android.content.Context
import com.selrotec.NativeSettingsActivity
import androidx.lifecycle.viewModelScope
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

class SettingsChangeAction(
    private val activity: NativeSettingsActivity,
    private val language: String?,
    private val callback: Ref.ObjectRef<kotlin.Function0<Unit>>,
    private val mode: Byte,
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            0.toByte() -> {
                val b = activity
                val c = language
                val d = callback

                val viewModel = b.getViewModel()
                val validSchemes = listOf("system", "light", "dark")
                // A null language throws here. A value other than the three schemes is dropped
                // without error, and the callback still runs.
                if (c!! in validSchemes) {
                    viewModel.preferences.edit().putString("app_color_scheme", c).apply()
                    viewModel.syncState.setState(null, c)
                }
                d.element()
            }
            else -> {
                activity.let { b ->
                    val c = language
                    val d = callback

                    val currentLang = LanguageManager.loadSavedLanguage(b)
                    if (currentLang != c) {
                        var langCode = c?.trim()?.toString()
                        var finalLang = ""
                        // The trimmed code is kept only if LANGUAGE_NAMES has an entry whose first
                        // element matches it. Otherwise finalLang stays at its initial value.
                        if (langCode != null && LanguageManager.LANGUAGE_NAMES.any { it.first == langCode }) {
                            finalLang = langCode
                        }
                        LanguageManager.cachedLanguage = finalLang
                        LanguageManager.setAppLanguage(finalLang)

                        val prefs = b.getSharedPreferences("selrotec_prefs", Context.MODE_PRIVATE)
                        // The epoch goes up by one on each change. For example, a stored 3 becomes
                        // 4, and a missing key counts as 0 and gives 1.
                        val newEpoch = prefs.getInt("app_language_epoch", 0) + 1
                        prefs.edit()
                            .putString("app_language", finalLang)
                            .putInt("app_language_epoch", newEpoch)
                            .apply()

                        val viewModel = b.getViewModel()
                        viewModel.viewModelScope.launch { HomeLoadLambda(5, viewModel).run() }

                        b.recreate()
                    }

                    d.element()
                }
            }
        }
    }
}
