/*
 * Routes one untyped value into NativeLabListActivity by kind. Setter kinds cast the value, store
 * it and return Unit, while the last kind ignores its argument and returns the navigation bar.
 */
package unnamed

import com.selrotec.NativeLabListActivity
import com.selrotec.data.model.LocationInfo

// Kind: 0=labs list, 1=top padding of the scroll view, 2=film rolls list, 3=selected location, else=navigation bar view
@Suppress("UNCHECKED_CAST")
class LabListCallback(val activity: NativeLabListActivity, val kind: Byte) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = when (kind.toInt()) {
        0 -> { activity.labs = p1 as List<Nothing>; Unit }
        1 -> {
            val keyboardHeight = p1 as Int
            // Padding never drops below dp(80). For example, if dp(80) is 210, an input of 30
            // gives 210 and an input of 500 gives 500.
            val target = keyboardHeight.coerceAtLeast(activity.dp(80))
            if (activity.scroll.paddingTop != target) {
                activity.scroll.setPadding(0, target, 0, activity.scroll.paddingBottom)
            }
            activity.refreshCounter?.value = target
            Unit
        }
        2 -> { activity.filmRolls = p1 as List<Nothing>?; Unit }
        3 -> { activity.selectedLocation = p1 as LocationInfo?; Unit }
        else -> activity.navigationBar
    }
}
