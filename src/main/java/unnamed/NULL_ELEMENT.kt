package unnamed

/** Stands for a null value inside a channel, which cannot carry null itself. */
@JvmField
val NULL_ELEMENT: Any = Any()
