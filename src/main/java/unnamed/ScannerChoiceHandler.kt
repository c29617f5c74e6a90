package unnamed

/** Receives the chosen scanner model. */
typealias ScannerChoiceHandler = (Any?) -> Any?
