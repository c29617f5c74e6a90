package unnamed

/**
 * Creation callback factory that takes a set of initializers and invokes for the given class
 */
class ViewModelInitializerFactory(
    vararg initializers: InitializerEntry,
) : ViewModelFactory {
    private val initializers = initializers

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras,
    ): T {
        val kClass = modelClass.kotlin
        // Only the first entry with a matching class is used; later duplicates are ignored.
        val initializer = initializers.firstOrNull { it.clazz == kClass }
        val result =
            initializer?.run {
                this.initializer?.invoke(extras) as T?
            }
        // Both a missing entry and an initializer returning null are reported here.
        if (result == null) {
            Log2.reportError(kClass.qualifiedName, "No initializer set for given class ")
        }
        return result as T
    }
}
