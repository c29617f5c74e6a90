/*
 * Returns the activity's ViewModel factory, store or creation extras, chosen by mode on each call.
 */
package unnamed

import com.selrotec.NativeBaiduBrowserActivity

/**
 * 按 mode 为 ViewModel 委托提供 factory、store 或 creation extras。
 */
class ActivityViewModelLambda(
    private val activity: NativeBaiduBrowserActivity,
    private val mode: Byte,
) : () -> Any {
    /**
     * Modes 0 and 3 both give the factory, 1 and 4 the store, and any other value the extras.
     */
    override fun invoke(): Any = when (mode.toInt()) {
        0 -> activity.defaultViewModelProviderFactory
        1 -> activity.viewModelStore
        2 -> activity.defaultViewModelCreationExtras
        3 -> activity.defaultViewModelProviderFactory
        4 -> activity.viewModelStore
        else -> activity.defaultViewModelCreationExtras
    }
}
