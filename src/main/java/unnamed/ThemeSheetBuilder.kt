/*
 * Fills a settings sheet as a function applied to a SheetBuilder. Each branch adds a header, a
 * caption and a spacer, then one check row per option, with the option equal to the current value
 * checked. Every row's action is a SettingsChangeAction that shares selectedRef, and it is created
 * with mode 1 for language rows and 0 for appearance rows.
 */
package unnamed

import com.selrotec.NativeSettingsActivity
import com.selrotec.R
import kotlin.jvm.internal.Ref

/** Fills the language sheet (mode 0) or the appearance sheet (any other mode). */
class ThemeSheetBuilder(
    @JvmField val activity: NativeSettingsActivity,
    @JvmField val selectedRef: Ref.ObjectRef<*>,
    @JvmField val mode: Byte,
) : (SheetBuilder) -> Unit {
    override fun invoke(sheet: SheetBuilder) {
        when (mode) {
            0.toByte() -> run {
                SheetBuilder.addHeader(sheet, activity.getString(R.string.language))
                SheetBuilder.addCaption(sheet, activity.getString(R.string.language_sheet_subtitle))
                sheet.addSpacer()
                val currentCode =
                    LanguageManager.loadSavedLanguage(activity)
                val languageEntries = buildList {
                    // The follow-system row is placed before the LANGUAGE_NAMES entries.
                    add("" to activity.getString(R.string.appearance_follow_system))
                    addAll(LanguageManager.LANGUAGE_NAMES)
                }
                // A row is checked only when its code equals the saved language as loaded above.
                languageEntries.forEach { (code, label) ->
                    activity.addCheckRow(
                        sheet = sheet,
                        label = label,
                        checked = currentCode == code,
                        action = SettingsChangeAction(activity, code, selectedRef as Ref.ObjectRef<Function0<Unit>>, 1),
                    )
                }
                Unit
            }

            else -> run {
                SheetBuilder.addHeader(sheet, activity.getString(R.string.appearance_mode))
                SheetBuilder.addCaption(sheet, activity.getString(R.string.appearance_sheet_subtitle))
                sheet.addSpacer()
                val modeEntries = listOf(
                    "system" to activity.getString(R.string.appearance_follow_system),
                    "light" to activity.getString(R.string.appearance_light),
                    "dark" to activity.getString(R.string.appearance_dark),
                )
                // Here mode is the entry key and shadows the class's mode property.
                modeEntries.forEach { (mode, label) ->
                    activity.addCheckRow(
                        sheet = sheet,
                        label = label,
                        checked = activity.themeMode == mode,
                        action = SettingsChangeAction(activity, mode, selectedRef as Ref.ObjectRef<Function0<Unit>>, 0),
                    )
                }
                Unit
            }
        }
    }
}
