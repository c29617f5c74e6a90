package unnamed

import android.content.Context

/** Date pickers opened from the roll detail forms. */
object PickerDialogs {
    /**
     * Opens the app's date picker on the day of [initialMillis]. [onDateSelected] receives the
     * chosen year, 1-based month and day; it is not called when the picker is dismissed.
     */
    @JvmStatic
    fun show(context: Context, initialMillis: Long, onDateSelected: (year: Int, month: Int, day: Int) -> Unit) {
        AlertDialogs.showSelrotecDatePicker(context, initialMillis, onDateSelected)
    }
}
