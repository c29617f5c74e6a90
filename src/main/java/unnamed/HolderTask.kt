package unnamed

/** Work posted to a detail page once its view has laid out; [kind] 4 fits its zoom to the new image. */
class HolderTask(val kind: Byte, val holder: PhotoViewHolder2) : Runnable {
    override fun run() {
        when (kind.toInt()) {
            4 -> holder.zoomHandler?.let { handler ->
                handler.scale = handler.fitScale
                handler.updateBounds()
                handler.updateMatrix()
            }
        }
    }
}
