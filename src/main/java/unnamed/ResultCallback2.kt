/*
 * Makes ResultCallback2 another name for ResultCallback, the activity result handler.
 */
package unnamed

typealias ResultCallback2 = ResultCallback
