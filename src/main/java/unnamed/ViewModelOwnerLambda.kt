package unnamed

import com.selrotec.MainActivity
import kotlin.jvm.internal.Lambda

/** Supplies the activity's view-model factory, store or creation extras, chosen by [kind]. */
class ViewModelOwnerLambda(
    val activity: MainActivity,
    val kind: Byte,
) : Lambda<Any?>(0), Function0<Any?> {
    /**
     * Any kind other than 0 or 1 returns the creation extras.
     */
    override operator fun invoke(): Any? = when (kind) {
        0.toByte() -> activity.defaultViewModelProviderFactory
        1.toByte() -> activity.viewModelStore
        else -> activity.defaultViewModelCreationExtras
    }
}
