package unnamed

/** One soft light of the intro background: its opacity, radius (share of the larger side), centre (shares of width and height) and palette index. */
data class ToneSpec(
    val alpha: Float,
    val radius: Float,
    val x: Float,
    val y: Float,
    val colorIndex: Int,
)
