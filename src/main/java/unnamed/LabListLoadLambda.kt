/*
 * Runs one of two lab-list loads in a coroutine, chosen by caseId: 0 loads the first page of labs,
 * and any other value loads the next page.
 */
package unnamed

import com.selrotec.NativeLabListActivity
import kotlinx.coroutines.CoroutineScope

class LabListLoadLambda(private val activity: NativeLabListActivity, private val caseId: Byte) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (caseId) {
            0.toByte() -> {
                val viewModel = activity.viewModel
                viewModel.loadLabsFirstPage()
                return
            }
            else -> {
                val viewModel = activity.viewModel
                viewModel.loadNextLabsPage()
                // Cleared only after loadNextLabsPage returns, so pendingRefresh stays set for the
                // whole next-page load.
                activity.pendingRefresh = false
                return
            }
        }
    }
}
