package unnamed

import java.util.Calendar

/**
 * Adapts a date picker result to a millis callback. Kind 1: the picked year, 1-based month and
 * day become local midnight of that day, handed to [target].
 */
class CallbackAdapter(private val target: (Long) -> Unit, private val kind: Byte) : (Int, Int, Int) -> Unit {
    override fun invoke(year: Int, month: Int, day: Int) {
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(year, month - 1, day)
        target(calendar.timeInMillis)
    }
}
