/*
 * Supplies the activity's default view-model factory, its view-model store or its creation extras,
 * chosen by mode 0, 1 or any other value.
 */
package unnamed

import com.selrotec.NativeCameraPickerActivity

public class ViewModelAccessor2(
    private val activity: NativeCameraPickerActivity,
    private val mode: Byte
) : () -> Any {
    override fun invoke(): Any = when (mode.toInt()) {
        0 -> activity.defaultViewModelProviderFactory
        1 -> activity.viewModelStore
        else -> activity.defaultViewModelCreationExtras
    }
}
