package unnamed

import com.selrotec.NativeWebDAVBrowserActivity
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * Supplies one of the activity's view-model objects chosen by kind: 0 and 3 give the default
 * factory, 1 and 4 give the store, and any other value gives the default creation extras, each
 * read on invocation.
 */
class ViewModelStoreLambda(private val activity: NativeWebDAVBrowserActivity, private val kind: Byte) : Function0<Any?>, Lambda<Any?>(0) {
    override fun invoke(): Any = when (kind) {
        0.toByte() -> activity.defaultViewModelProviderFactory
        1.toByte() -> activity.viewModelStore
        2.toByte() -> activity.defaultViewModelCreationExtras
        3.toByte() -> activity.defaultViewModelProviderFactory
        4.toByte() -> activity.viewModelStore
        else -> activity.defaultViewModelCreationExtras
    }
}
