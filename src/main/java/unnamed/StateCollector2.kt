/*
 * Copies each emitted paywall value onto the activity field that [kind] selects, then redraws the
 * screen.
 */
package unnamed

import com.selrotec.NativePaywallActivity
import com.selrotec.data.model.ProductModel
import kotlinx.coroutines.flow.FlowCollector

/** Paywall state collector: 0 products, 1 login state, any other value the Pro state. */
class StateCollector2(private val activity: NativePaywallActivity, private val kind: Byte) : FlowCollector<Any?> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        when (kind.toInt()) {
            // The cast fails with ClassCastException when a flow of another type is paired with
            // this kind.
            0 -> activity.products = value as List<ProductModel>
            1 -> activity.loggedIn = value as Boolean
            else -> activity.hasPurchased = value as Boolean
        }
        // Every emission redraws, even an unchanged value.
        activity.refreshUi()
    }
}
