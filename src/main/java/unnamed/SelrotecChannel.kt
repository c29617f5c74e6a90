/*
 * SelrotecChannel<T> names the send-only side of a kotlinx coroutines channel.
 */
package unnamed

typealias SelrotecChannel<T> = kotlinx.coroutines.channels.SendChannel<T>
