package unnamed

/** A reader of serialized values; also holds the "no value yet" marker of the flow operators. */
abstract class ValueDecoder {
    companion object {
        @JvmField
        val NO_VALUE: Any = LifecycleScopes.NO_VALUE
    }
}
