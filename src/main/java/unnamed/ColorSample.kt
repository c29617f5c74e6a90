package unnamed

/** One sampled colour, with channels in 0..1 and the weight it counts with in an average. */
data class ColorSample(val r: Double, val g: Double, val b: Double, val weight: Double)
