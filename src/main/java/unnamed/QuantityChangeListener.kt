package unnamed

/** Called when a quantity changed. */
typealias QuantityChangeListener = () -> Unit
