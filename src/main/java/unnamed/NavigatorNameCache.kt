package unnamed

/**
 * Navigator names already read from their @Navigator.Name annotation, by navigator class.
 */
object NavigatorNameCache {
    @JvmField
    val names: MutableMap<Class<*>, String?> = HashMap()
}
