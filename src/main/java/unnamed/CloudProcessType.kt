package unnamed

/** A development process a lab offers for a group (its name, as the lab lists it). */
typealias CloudProcessType = String
