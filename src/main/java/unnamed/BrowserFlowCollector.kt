/*
 * Routes each value a browser flow emits by its kind. An entries emission only re-applies the
 * filters. A state emission is rendered. A non-null error message is shown as a long toast, and
 * then the view model's current state is rendered again.
 */
package unnamed

import android.widget.Toast
import com.selrotec.NativeBaiduBrowserActivity
import kotlinx.coroutines.flow.FlowCollector

/** Shows what the browser's flows emit: 0 the entries, 1 the state, 2 a login error. */
class BrowserFlowCollector(
    private val activity: NativeBaiduBrowserActivity,
    private val kind: Byte,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind.toInt()) {
            0 -> activity.applyFilters()
            1 -> activity.render(value as BrowserState)
            else -> {
                // A null message means there is nothing to show, so the emission is ignored.
                val message = value as String? ?: return
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                activity.render(activity.browserViewModel.state.value)
            }
        }
    }
}
