/*
 * Packs several one-argument lambda bodies into one function class, where kind picks the body and
 * every body shares one captured object and a boolean flag. Kind 1 writes a roll's cloud-sync
 * setting through a prepared statement, and kind 2 marks a photo as upgrading. Kind 3 chooses a
 * navigation exit transition, and kind 4 adds appearance and language rows to a settings layout.
 * Kinds 0, 5 and any unlisted kind throw. Each branch casts the captured value and the argument to
 * the types it needs, so a mismatched pairing fails with a cast error.
 */
package unnamed

import android.graphics.Color
import android.widget.LinearLayout
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import com.selrotec.NativeSettingsActivity
import com.selrotec.R
import com.selrotec.data.model.Photo
import kotlin.jvm.internal.Ref

// One class for several lambda bodies; [kind] selects which body runs.
class SwitchingFunction1 private constructor(
    private val kind: Byte,
    private val captured: Any?,
    private val flag: Boolean,
) : (Any?) -> Any? {

    /**
     * Both public constructors just reorder the same three values.
     */
    constructor(flag: Boolean, captured: Any?, kind: Byte) : this(kind, captured, flag)

    constructor(captured: Any?, flag: Boolean, kind: Byte) : this(kind, captured, flag)

    override fun invoke(arg: Any?): Any? {
        return when (kind.toInt()) {
            0 -> {
                throw UnsupportedOperationException("library-internal: enabled-state DisposableEffect of a toggle control")
            }
            1 -> {
                val rollId = captured as String
                val connection = arg as DbConnection
                // The statement is closed in finally so it is released even if binding or stepping
                // fails; flag is stored as 1 or 0.
                val statement = connection.prepare("UPDATE film_rolls SET cloudSyncEnabled = ? WHERE id = ?")
                try {
                    statement.bindLong(1, if (flag) 1L else 0L)
                    statement.bindText(2, rollId)
                    statement.step()
                } finally {
                    statement.close()
                }
                Unit
            }
            2 -> {
                val changed = captured as Ref.BooleanRef
                var photo = arg as Photo
                // A photo already upgrading is left as is unless flag forces the update; for
                // example, status uploaded sets changed to true and returns a copy with status
                // upgrading.
                if (photo.status != "upgrading" || flag) {
                    changed.element = true
                    photo = photo.copy(status = "upgrading")
                }
                photo
            }
            3 -> {
                val state = captured as MutableState<*>
                val scope = arg as AnimatedContentTransitionScope<*>
                val isPush = TransitionRules.isPushTransition(scope)
                // Order matters: leaving filmroll_list while state is true wins over a push, and a
                // push wins over a target of login.
                val transitionKey = when {
                    (scope.initialState as NavBackStackEntry).destination.route == "filmroll_list" &&
                        state.value as Boolean -> "settings_secondary_exit_none"
                    isPush -> "stack_push_exit_none"
                    (scope.targetState as NavBackStackEntry).destination.route == "login" ->
                        "bottom_sheet_push_exit_none"
                    else -> "default_fade_out"
                }
                // All three named keys give no exit animation; only the default fade uses flag,
                // fading out over 300 ms when true.
                when (transitionKey) {
                    "settings_secondary_exit_none",
                    "stack_push_exit_none",
                    "bottom_sheet_push_exit_none" -> ExitTransition.None
                    else -> if (flag) fadeOut(tween(300)) else ExitTransition.None
                }
            }
            4 -> {
                val activity = captured as NativeSettingsActivity
                val layout = arg as LinearLayout
                // Theme mode light or dark shows its own label, and any other value shows the
                // follow-system label.
                val title = activity.getString(R.string.appearance_mode)
                val mode = activity.themeMode
                // Flag switches each row icon between two tint colors.
                NativeSettingsActivity.addSettingsRow(
                    activity, layout, title, null,
                    when (mode) {
                        "light" -> activity.getString(R.string.appearance_light)
                        "dark" -> activity.getString(R.string.appearance_dark)
                        else -> activity.getString(R.string.appearance_follow_system)
                    },
                    null, false,
                    NativeSettingsActivity.tintedIcon(
                        activity, R.drawable.ic_settings_dark_mode_24,
                        Color.parseColor(if (flag) "#BF5AF2" else "#AF52DE"), 4,
                    ),
                    activity.getString(R.string.appearance_mode), SettingsAction(activity, 12), null, 564,
                )
                // The saved language code is looked up in LANGUAGE_NAMES by first element, and no
                // match falls back to the follow-system label.
                val languageCode = LanguageManager.loadSavedLanguage(activity)
                val languageTitle = activity.getString(R.string.language)
                val match = LanguageManager.LANGUAGE_NAMES.firstOrNull { it.first == languageCode }
                val languageLabel = match?.second ?: activity.getString(R.string.appearance_follow_system)
                NativeSettingsActivity.addSettingsRow(
                    activity, layout, languageTitle, null, languageLabel, null, false,
                    NativeSettingsActivity.tintedIcon(
                        activity, R.drawable.ic_settings_language_24,
                        Color.parseColor(if (flag) "#64D2FF" else "#32ADE6"), 4,
                    ),
                    activity.getString(R.string.language), SettingsAction(activity, 13), null, 564,
                )
                Unit
            }
            5 -> {
                throw UnsupportedOperationException("library-internal: enabled-state DisposableEffect of a control")
            }
            else -> throw UnsupportedOperationException("library-internal: Slider semantics")
        }
    }
}
