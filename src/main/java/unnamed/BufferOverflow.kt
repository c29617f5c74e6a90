/*
 * Lets code here name the coroutine channel overflow policy BufferOverflow.
 */
package unnamed

typealias BufferOverflow = kotlinx.coroutines.channels.BufferOverflow
