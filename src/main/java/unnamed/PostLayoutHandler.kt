package unnamed

/** Asks the camera picker for the next page after layout: kind 1 of the search, 2 of the catalog. */
class PostLayoutHandler(private val picker: CameraPickerView, private val kind: Byte) : Runnable {
    override fun run() {
        if (kind.toInt() == 1) picker.searchHasMore = false
        picker.loadMoreLater(true)
    }
}
