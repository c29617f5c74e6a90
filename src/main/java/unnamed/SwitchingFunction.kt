package unnamed

/** Formats one byte of a digest as two lower-case hex digits (kind 4). */
class SwitchingFunction(private val kind: Int) : (Byte) -> CharSequence {
    override fun invoke(value: Byte): CharSequence = "%02x".format(value)
}
