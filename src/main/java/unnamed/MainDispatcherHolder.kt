/*
 * Another name for MainDispatchers, whose main and dispatcher both give Dispatchers.Main.
 */
package unnamed

typealias MainDispatcherHolder = MainDispatchers
