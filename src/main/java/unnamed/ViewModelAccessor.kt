/*
 * Returns one of the activity's view-model objects chosen by the byte: 0 gives the factory, 1 the
 * store, and any other value the creation extras.
 */
package unnamed

import com.selrotec.NativeHomeActivity

class ViewModelAccessor(
    private val activity: NativeHomeActivity,
    private val value: Byte
) : () -> Any {
    override fun invoke(): Any = when (value) {
        0.toByte() -> activity.defaultViewModelProviderFactory
        1.toByte() -> activity.viewModelStore
        else -> activity.defaultViewModelCreationExtras
    }
}
