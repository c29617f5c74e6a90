/*
 * Gives LogCategory a second name; both names refer to the same enum and its values.
 */
package unnamed

typealias LogLevel = LogCategory
