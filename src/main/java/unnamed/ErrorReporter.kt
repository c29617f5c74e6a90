/*
 * Gives AppLogger a second name, ErrorReporter; both name one type.
 */
package unnamed

typealias ErrorReporter = AppLogger
