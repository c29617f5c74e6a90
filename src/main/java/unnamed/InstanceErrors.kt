package unnamed

object InstanceErrors {
    /** Fails with [prefix] followed by the class that could not be created, keeping [cause]. */
    @JvmStatic
    fun raise(prefix: String, modelClass: Class<*>, cause: Throwable): Nothing =
        throw RuntimeException(prefix + modelClass, cause)
}
