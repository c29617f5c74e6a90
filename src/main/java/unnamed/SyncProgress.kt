/*
 * Gives SyncProgressState, the upload queue's progress, the shorter name SyncProgress, with no new
 * type.
 */
package unnamed

typealias SyncProgress = SyncProgressState
