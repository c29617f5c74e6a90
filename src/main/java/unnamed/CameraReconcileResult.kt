package unnamed

/**
 * Outcome of merging the server camera list into the home cameras: the first commit's
 * [ReconcileOutcome].
 */
typealias CameraReconcileResult = ReconcileOutcome
