/*
 * Returns one of the activity's view-model sources by kind: 0 gives the default factory, 1 the
 * store, and any other value the default creation extras.
 */
package unnamed

import com.selrotec.NativeCloudSyncSettingsActivity
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class ViewModelAccessor3(
    val activity: NativeCloudSyncSettingsActivity,
    val kind: Byte,
) : Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any? = when (kind.toInt()) {
        0 -> activity.defaultViewModelProviderFactory
        1 -> activity.viewModelStore
        else -> activity.defaultViewModelCreationExtras
    }
}
