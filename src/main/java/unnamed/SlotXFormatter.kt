package unnamed

/** The left edge of a photo column, in whole sheet units, for the layout log. */
class SlotXFormatter(val originX: Float, val columnPitch: Float) : (Int) -> String {
    override fun invoke(column: Int): String = (originX + column * columnPitch).toInt().toString()
}
