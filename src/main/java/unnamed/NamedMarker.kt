package unnamed

/** A named marker object, compared by identity. */
class NamedMarker(val name: String, val kind: Byte) {
    override fun toString(): String = "<$name>"
}
