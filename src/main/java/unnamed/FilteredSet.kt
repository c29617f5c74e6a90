/*
 * Gives a set of any nullable values a second name.
 */
package unnamed

typealias FilteredSet = Set<Any?>
