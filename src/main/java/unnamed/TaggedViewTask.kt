package unnamed

/** Posted after a new drawable is set (kind 21): the image matrix is fitted to it once the view is laid out. */
class TaggedViewTask(private val kind: Byte, private val view: RotatableImageView) : Runnable {
    override fun run() {
        view.updateImageMatrix()
    }
}
