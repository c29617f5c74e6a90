package unnamed

import com.selrotec.NativeDevelopmentOrderActivity

/**
 * A row of a development-order option sheet: choosing it makes [option] the order's development
 * process and redraws the form.
 */
class ClickCallback(
    private val activity: NativeDevelopmentOrderActivity,
    private val option: String,
    @Suppress("unused") private val kind: Byte,
) : () -> Unit {
    override fun invoke() {
        activity.processOption = option
        activity.refreshForm()
    }
}
