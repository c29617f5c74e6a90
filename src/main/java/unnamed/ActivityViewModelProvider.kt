/*
 * Returns the activity's default view-model factory for kind 0, its view-model store for 1, and
 * its default creation extras otherwise.
 */
package unnamed

import com.selrotec.NativeCreateFilmRollActivity

class ActivityViewModelProvider(private val activity: NativeCreateFilmRollActivity, private val kind: Byte) :
    () -> Any {
    override fun invoke(): Any = when (kind.toInt()) {
        0 -> activity.defaultViewModelProviderFactory
        1 -> activity.viewModelStore
        else -> activity.defaultViewModelCreationExtras
    }
}
