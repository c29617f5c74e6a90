package unnamed

/** Formats one element of a collection for its toString; the collection itself prints as "(this)". */
class ElementFormatter(private val kind: Int, private val owner: Any) : (Any?) -> CharSequence {
    override fun invoke(element: Any?): CharSequence =
        if (element === owner) "(this)" else element.toString()
}
