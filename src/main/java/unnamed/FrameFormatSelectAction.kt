/*
 * Picker click action with two modes, chosen by the public constructor used. The FrameFormatOption
 * form (kind 0) sets the selected size from the option's format and then rebuilds the format
 * pickers. The String form (kind 1) writes name into nameRef and rebuilds the pickers. Both modes
 * pass the shared Ref holders into refreshFormatPickers, so the current name and format selections
 * carry over into the rebuilt pickers.
 */
package unnamed

import android.widget.LinearLayout
import com.selrotec.NativeDevelopmentOrderActivity
import com.selrotec.data.model.FrameFormatOption
import kotlin.jvm.internal.Ref

class FrameFormatSelectAction private constructor(
    val kind: Byte,
    val option: Any?,
    val nameRef: Ref.ObjectRef<String>,
    val formatRef: Ref.ObjectRef<String>,
    val name: String,
    val format: String,
    val parent: OptionFlowLayout,
    val items: List<*>,
    val activity: NativeDevelopmentOrderActivity,
    val theme: ThemeColors,
    val container: LinearLayout,
    val view: DetailFormUtils,
) : () -> Unit {
    /**
     * String-option form, stored as kind 1. Its parameter order differs from the field order, so
     * arguments are reordered on their way to the primary constructor.
     */
    constructor(
        nameRef: Ref.ObjectRef<String>,
        name: String,
        parent: OptionFlowLayout,
        items: List<*>,
        activity: NativeDevelopmentOrderActivity,
        formatRef: Ref.ObjectRef<String>,
        theme: ThemeColors,
        container: LinearLayout,
        view: DetailFormUtils,
        format: String,
        option: String,
    ) : this(1, option, nameRef, formatRef, name, format, parent, items,
        activity, theme, container, view)

    /**
     * FrameFormatOption form, stored as kind 0.
     */
    constructor(
        option: FrameFormatOption,
        nameRef: Ref.ObjectRef<String>,
        formatRef: Ref.ObjectRef<String>,
        name: String,
        format: String,
        parent: OptionFlowLayout,
        items: List<*>,
        activity: NativeDevelopmentOrderActivity,
        theme: ThemeColors,
        container: LinearLayout,
        view: DetailFormUtils,
    ) : this(0, option, nameRef, formatRef, name, format, parent, items,
        activity, theme, container, view)

    override fun invoke() {
        when (kind.toInt()) {
            0 -> {
                val option = option as FrameFormatOption
                // The option's format becomes the new selected size passed to updateSelectedSize.
                val size = option.format
                NativeDevelopmentOrderActivity.updateSelectedSize(nameRef, formatRef, name, format, items, size)
                NativeDevelopmentOrderActivity.refreshFormatPickers(
                    parent,
                    items,
                    activity,
                    nameRef,
                    theme,
                    container,
                    view,
                    formatRef,
                    name,
                    format
                )
            }
            else -> {
                val option = option as String
                nameRef.element = name
                // The argument order differs from branch 0: formatRef comes fourth and nameRef
                // eighth, and the last two arguments are format and option instead of name and
                // format.
                NativeDevelopmentOrderActivity.refreshFormatPickers(
                    parent,
                    items,
                    activity,
                    formatRef,
                    theme,
                    container,
                    view,
                    nameRef,
                    format,
                    option
                )
            }
        }
    }
}
