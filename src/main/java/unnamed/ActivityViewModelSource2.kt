/*
 * Acts as a no-argument provider that reads one view-model object from the activity on every call,
 * picking it by the kind code.
 */
package unnamed

import com.selrotec.NativeConfirmOrderActivity

/**
 * 按 kind 返回 NativeConfirmOrderActivity 的 defaultViewModelProviderFactory（0）、
 * viewModelStore（1）或 defaultViewModelCreationExtras（其他）。
 */
class ActivityViewModelSource2(
    val activity: NativeConfirmOrderActivity,
    val kind: Byte,
) : () -> Any? {
    override fun invoke(): Any? = when (kind.toInt()) {
        0 -> activity.defaultViewModelProviderFactory
        1 -> activity.viewModelStore
        else -> activity.defaultViewModelCreationExtras
    }
}
