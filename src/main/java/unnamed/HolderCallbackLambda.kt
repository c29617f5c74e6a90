package unnamed

/** Zoom scale of a pager page: while zoomed in, the page keeps its gestures from the pager. */
class HolderCallbackLambda(val holder: PhotoViewHolder2, val reload: () -> Unit, val kind: Byte) : (Float) -> Unit {
    override fun invoke(scale: Float) {
        val handler = holder.zoomHandler ?: return
        holder.frame.transition?.invoke(scale > handler.fitScale * 1.01f)
    }
}
