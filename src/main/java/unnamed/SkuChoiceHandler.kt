package unnamed

/** Receives the chosen SKU id and its spec values. */
typealias SkuChoiceHandler = (Any?, Any?) -> Any?
