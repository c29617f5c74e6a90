/*
 * A short name for UpdateState.Idle, the state before any download.
 */
package unnamed

typealias UpdateIdle = UpdateState.Idle
