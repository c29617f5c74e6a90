/*
 * Returns the activity's default view-model factory for kind 0, its view-model store for 1, and
 * its default creation extras for any other kind.
 */
package unnamed

import com.selrotec.NativeCreateFilmRollConfirmActivity

class ActivityViewModelLambda2(
    val context: NativeCreateFilmRollConfirmActivity,
    val kind: Byte
) : () -> Any? {
    override fun invoke(): Any? =
        when (kind.toInt()) {
            0 -> context.defaultViewModelProviderFactory
            1 -> context.viewModelStore
            else -> context.defaultViewModelCreationExtras
        }
}
