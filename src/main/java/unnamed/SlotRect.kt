package unnamed

/** A photo slot of a contact sheet's first row, in output pixels, with its column. */
data class SlotRect(val left: Float, val top: Float, val width: Float, val height: Float, val column: Int)
