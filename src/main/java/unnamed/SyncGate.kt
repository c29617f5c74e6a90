/*
 * Lets callers use UserAuthManager under the name SyncGate; both names denote one type.
 */
package unnamed

typealias SyncGate = UserAuthManager
