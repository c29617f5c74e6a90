/*
 * Names SyncEvent, the cause of a sync request, also as SyncReason; both are interchangeable.
 */
package unnamed

typealias SyncReason = SyncEvent
