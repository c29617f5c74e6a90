/*
 * Makes the kotlinx coroutine start-mode enum usable here under the same name.
 */
package unnamed

typealias CoroutineStart = kotlinx.coroutines.CoroutineStart
