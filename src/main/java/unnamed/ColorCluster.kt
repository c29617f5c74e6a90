package unnamed

/** One k-means cluster of the palette extraction: its centre colour and the sample weight it gathered. */
class ColorCluster {
    var color: WeightedColor = WeightedColor(0.0, 0.0, 0.0, 0.0)
    var weight: Double = 0.0
}
