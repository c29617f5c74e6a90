/*
 * Makes RollSyncer another name for SyncEngine; the two are one type.
 */
package unnamed

typealias RollSyncer = SyncEngine
