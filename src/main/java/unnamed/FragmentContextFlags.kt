/*
 * Another name for a set of any nullable values, like FilteredSet.
 */
package unnamed

typealias FragmentContextFlags = Set<Any?>
