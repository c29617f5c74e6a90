package unnamed

/** One spec of a product (for example the scanner model) and the values it can take. */
data class SpecGroup(val name: String, val options: List<String>)
