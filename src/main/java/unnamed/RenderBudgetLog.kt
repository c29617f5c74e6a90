package unnamed

import android.util.Log

/** Logs the pixel budget and scales chosen for an on-screen contact sheet render. */
object RenderBudgetLog {
    fun logRenderBudget(pixelBudget: Int, vararg values: Any?) {
        Log.d("ContactSheetRender", "renderBudget pixels=$pixelBudget " + values.joinToString(" ") { it?.toString() ?: "-" })
    }
}
