package unnamed

/** String builder helper that R8 moved out of line. */
object ExpanderDsl {
    /** "[prefix][name][countLabel][count][nextLabel]", ready for more appends. */
    @JvmStatic
    fun start(prefix: String, name: String, count: Int, countLabel: String, nextLabel: String): StringBuilder =
        StringBuilder(prefix).append(name).append(countLabel).append(count).append(nextLabel)
}
