package unnamed

import com.selrotec.NativeWebDAVConfigActivity

/**
 * Callback for NativeWebDAVConfigActivity.
 * Kinds 0 and 1 pass form values to saveConfig; kind 2 applies a top padding to the config scroll view.
 */
class ConfigActionListener(
    private val activity: NativeWebDAVConfigActivity,
    private val kind: Byte // 0 = saveConfig(form, false), 1 = saveConfig(form, true), 2 = top padding
) : Function1<Any, Any> {

    override fun invoke(p1: Any): Any {
        return when (kind) {
            0.toByte() -> {
                val form = p1 as FormValues
                activity.saveConfig(form, false)
                Unit
            }
            1.toByte() -> {
                val form = p1 as FormValues
                activity.saveConfig(form, true)
                Unit
            }
            else -> {
                // For kind 2 the argument is the top padding in pixels.
                val newMode = p1 as Int
                val form = activity.configView
                // The value is remembered on the form before the view is updated.
                form.lastUiMode = newMode
                val sv = form.scrollView
                // Skips setPadding when unchanged to avoid a needless relayout; left and right are
                // reset to 0 and bottom is kept.
                if (sv.paddingTop != newMode) {
                    sv.setPadding(0, newMode, 0, sv.paddingBottom)
                }
                Unit
            }
        }
    }
}
