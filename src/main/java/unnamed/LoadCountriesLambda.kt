/*
 * Loads the activity's country options from the API, falling back to the defaults when the list is
 * empty or the call throws.
 */
package unnamed

import android.widget.LinearLayout
import com.selrotec.NativeLabListActivity
import kotlin.jvm.internal.Ref

internal suspend fun NativeLabListActivity.loadCountries(
    root: LinearLayout,
    contentRef: Ref.ObjectRef<Any?>,
    sheet: DeferredViewAction,
    byThemeColors: ThemeColors,
) {
    loading = true
    try {
        countryOptions = selrotecApi.getCountryRegions().map {
            // Codes are trimmed and upper-cased, so " gb " becomes "GB".
            LabShopRegionOption(it.code.trim().uppercase(), it.name.trim())
        }.ifEmpty { defaultCountryOptions }
    } catch (e: Exception) {
        countryOptions = defaultCountryOptions
    } finally {
        loading = false
        // Runs after both success and failure, so loading is reset and the content is redrawn
        // whenever the sheet is enabled.
        if (sheet.enabled) NativeLabListActivity.renderLabPriceContent(root, contentRef, this, sheet, byThemeColors)
    }
}
