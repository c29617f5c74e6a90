/*
 * Bundles reconcile results: nullable manual entries, derived entries, nullable legacy derived
 * IDs.
 */
package unnamed

data class ReconcileOutcome(
    val newManual: List<CameraEntry>?,
    val newDerived: List<CameraEntry>,
    val legacyDerivedIds: List<String>?
)
