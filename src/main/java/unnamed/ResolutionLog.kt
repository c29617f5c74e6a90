package unnamed

import android.util.Log

/** Logs how a roll's contact sheet template was resolved. */
object ResolutionLog {
    fun logResolution(rollId: String, vararg values: Any?) {
        Log.d("ContactSheetRender", "templateResolution roll=$rollId " + values.joinToString(" ") { it?.toString() ?: "-" })
    }
}
