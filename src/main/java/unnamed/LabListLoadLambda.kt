package unnamed

import com.selrotec.NativeLabListActivity

class LabListLoadLambda(private val activity: NativeLabListActivity, private val caseId: Byte) :
    suspend (LaunchScope) -> Unit {

    /**
     * Case 0 loads the first page; any other id loads the next page.
     */
    override suspend fun invoke(scope: LaunchScope) {
        when (caseId) {
            0.toByte() -> {
                val viewModel = activity.viewModel
                viewModel.loadLabsFirstPage()
                return
            }
            else -> {
                val viewModel = activity.viewModel
                viewModel.loadNextLabsPage()
                // Cleared only after loading returns, so a thrown error leaves the flag set.
                activity.pendingRefresh = false
                return
            }
        }
    }
}
