package unnamed

/**
 * newDerived is always present; newManual and legacyDerivedIds may be null.
 */
data class ReconcileOutcome(
    val newManual: List<Any?>?,
    val newDerived: java.util.ArrayList<Any?>,
    val legacyDerivedIds: List<Any?>?
)
