package unnamed

import com.selrotec.NativeFilmRollDetailActivity

/**
 * A task chosen by [kind]: 6 stores a photo title in the view model on the UI thread; 4 loads
 * the emoji font in the background.
 */
class EmojiLoadTask(
    private val owner: Any,
    private val first: Any?,
    private val second: Any?,
    private val kind: Int,
) : Runnable {
    constructor(owner: Any, first: Any?, second: Any?, kind: Byte) : this(owner, first, second, kind.toInt())

    override fun run() {
        if (kind == 6) {
            val activity = owner as NativeFilmRollDetailActivity
            activity.rollViewModel.updateTitle(first as String, second as String)
            return
        }
        throw UnsupportedOperationException("library-internal: EmojiCompat background font loader")
    }
}
