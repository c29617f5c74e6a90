package unnamed

/** String joins used where the app builds a message or file name from three parts. */
object ComposeNodeHelper {
    /** The three parts joined; null parts read "null". */
    @JvmStatic
    fun concat(first: Any?, second: Any?, third: Any?): String = "$first$second$third"

    @JvmStatic
    fun concat3(first: String, second: String, third: String): String = first + second + third

    /** Appends [label], [value] and [next] to [builder]. */
    @JvmStatic
    fun appendField(builder: StringBuilder, label: String, value: Any?, next: String): StringBuilder =
        builder.append(label).append(value).append(next)
}
