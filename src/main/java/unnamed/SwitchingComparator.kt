package unnamed

/** Orders (colour, weight) pairs heaviest first; kinds 17 and 18 are the two sorts of the palette extraction. */
class SwitchingComparator(private val kind: Int) : Comparator<Pair<WeightedColor, Double>> {
    override fun compare(a: Pair<WeightedColor, Double>, b: Pair<WeightedColor, Double>): Int = b.second.compareTo(a.second)
}
