/*
 * Fetches an upgrade price for a product through the activity's view model, writes the outcome
 * into the activity and then renders its list. Results from superseded requests are dropped: when
 * the activity's requestId no longer equals this loader's, nothing is changed. A thrown exception
 * is treated like a null price and sets priceError.
 */
package unnamed

import com.selrotec.NativeCloudSyncSettingsActivity
import com.selrotec.data.remote.sync.UpgradePriceResponse
import kotlinx.coroutines.CoroutineScope

class UpgradePriceLoader(
    private val activity: NativeCloudSyncSettingsActivity,
    private val productId: String,
    private val requestId: Int
) : suspend (CoroutineScope) -> Any? {
    override suspend operator fun invoke(p1: CoroutineScope): Any? {
        val price: UpgradePriceResponse? = try {
            val bx = activity.viewModel
            bx.rollSyncer.fetchUpgradePrice(productId)
        } catch (e: Exception) {
            null
        }
        if (requestId != activity.requestId) return Unit
        activity.priceLoading = false
        if (price == null) {
            activity.upgradePrice = null
            activity.priceError = true
        } else {
            activity.upgradePrice = price
            activity.promoCode = price.availableOffers.firstOrNull()?.code
        }
        activity.renderList()
        return Unit
    }
}
