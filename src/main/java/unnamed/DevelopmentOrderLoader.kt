/*
 * Runs one of three suspend jobs for NativeDevelopmentOrderActivity, chosen by kind: 0 collects
 * the view model's status flow into a SwitchCollector, 1 loads orders, and any other kind fetches
 * the frame format catalog.
 */
package unnamed

import com.selrotec.NativeDevelopmentOrderActivity

class DevelopmentOrderLoader(
    private val activity: NativeDevelopmentOrderActivity,
    private val kind: Byte
) : suspend (Any?) -> Any? {
    override suspend fun invoke(scope: Any?): Any? {
        return when (kind.toInt()) {
            0 -> {

                    activity.viewModel.statusFlow.flow.collect(
                        SwitchCollector(
                            8,
                            activity
                        )
                    )
                    // Reached only after the status flow completes.
                    null

            }
            1 -> {

                    activity.viewModel.loadOrders()
                    Unit

            }
            else -> {

                    activity.viewModel.filmRepository.fetchFrameFormatOptionsCatalog(false)
                    Unit

            }
        }
    }
}
