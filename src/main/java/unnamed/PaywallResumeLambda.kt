/*
 * Runs one of two resume actions chosen by kind. With kind 0 it waits for the film roll flow's
 * next list and then calls onFilmRollsReady. Any other kind refreshes the paywall's products and
 * subscription, then copies isPro into hasPurchased and redraws.
 */
package unnamed

import com.selrotec.NativePaywallActivity
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first

class PaywallResumeLambda(
    private val kind: Byte,
    private val target: Any,
) {

    suspend operator fun invoke() {
        when (kind.toInt()) {
            0 -> run {
                // The cast throws ClassCastException if target does not match kind.
                val viewModel: FilmRollViewModel = target as FilmRollViewModel
                // The current list is skipped; this waits for the next one to arrive.
                viewModel.filmRollsFlow.drop(1).first()
                viewModel.onFilmRollsReady()
            }

            else -> {
                val activity: NativePaywallActivity = target as NativePaywallActivity
                activity.commerceManager.refreshProducts()
                activity.commerceManager.refreshSubscription()
                activity.hasPurchased = activity.commerceManager.isPro
                activity.refreshUi()
            }
        }
    }
}
