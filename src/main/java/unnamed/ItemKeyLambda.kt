package unnamed

/** An item's part of a list refresh key. */
class ItemKeyLambda(private val kind: Int) : (Any?) -> CharSequence {
    override fun invoke(item: Any?): CharSequence = item.toString()
}
