package unnamed

/** Receives the chosen spec map and the SKU matching it (null when none matches). */
typealias BoundActionCallback = (Any?, Any?) -> Any?
