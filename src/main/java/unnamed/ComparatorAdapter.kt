/*
 * Another name for a comparator over nullable values of any type.
 */
package unnamed

typealias ComparatorAdapter = Comparator<Any?>
