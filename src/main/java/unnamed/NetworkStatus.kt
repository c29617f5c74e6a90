/*
 * NetworkStatus is a second name for SyncState; both are the same type.
 */
package unnamed

typealias NetworkStatus = SyncState
