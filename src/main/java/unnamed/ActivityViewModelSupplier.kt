/*
 * Returns one of the activity's view-model objects chosen by kind: 0 the provider factory, 1 the
 * store, any other value the creation extras.
 */
package unnamed

import com.selrotec.NativeMyOrdersActivity

class ActivityViewModelSupplier(
    val activity: NativeMyOrdersActivity,
    val kind: Byte,
) : () -> Any {
    override fun invoke(): Any = when (kind) {
        0.toByte() -> activity.defaultViewModelProviderFactory
        1.toByte() -> activity.viewModelStore
        else -> activity.defaultViewModelCreationExtras
    }
}
