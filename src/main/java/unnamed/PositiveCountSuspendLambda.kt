/*
 * Suspend predicate true only for counts above zero; zero and negatives give false.
 */
package unnamed

val isPositiveCount: suspend (Int) -> Boolean = { count -> count > 0 }
