package unnamed

/** After a pager page is laid out, fits its image into the page. */
class HolderRunnable(val kind: Byte, val holder: PhotoViewHolder2) : Runnable {
    override fun run() {
        holder.image.updateImageMatrix()
        holder.zoomHandler?.let { handler ->
            handler.updateBounds()
            handler.updateMatrix()
        }
    }
}
