package unnamed

/** Asks the lens picker for more lenses after layout: kind 1 of the list, 2 of the search. */
class RenderRetryTask(private val picker: LensPickerView, private val kind: Byte) : Runnable {
    override fun run() {
        if (kind.toInt() == 1) picker.onLoadMore() else picker.onSearchRemote()
    }
}
