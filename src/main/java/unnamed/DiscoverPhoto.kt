package unnamed

/** An entry of a ranked photo list: its key, its score and how often it was counted. */
data class DiscoverPhoto(val key: String, val score: Double, val count: Int)
