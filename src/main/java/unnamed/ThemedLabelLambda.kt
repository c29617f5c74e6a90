package unnamed

/** An item's part of a list refresh key, marked with the theme, so a dark-mode switch changes the key. */
class ThemedLabelLambda(private val kind: Int, private val dark: Boolean) : (Any?) -> CharSequence {
    override fun invoke(item: Any?): CharSequence = "$item:${if (dark) 1 else 0}"
}
