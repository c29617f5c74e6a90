package unnamed

/** A selected spec value of a lab SKU (its text, as the lab lists it). */
typealias SpecValue = String
