/*
 * Returns one of an activity's view-model sources, chosen by kind each time invoke runs.
 */
package unnamed

import com.selrotec.NativePhotoDetailActivity

// Kind enum: 0=defaultViewModelProviderFactory, 1=viewModelStore, 2=defaultViewModelCreationExtras
class ActivityViewModelSource(val activity: NativePhotoDetailActivity, val kind: Byte) : Function0<Any> {
    /**
     * Any kind other than 0 or 1 yields the creation extras.
     */
    override fun invoke(): Any = when (kind.toInt()) {
        0 -> activity.defaultViewModelProviderFactory
        1 -> activity.viewModelStore
        else -> activity.defaultViewModelCreationExtras
    }
}
