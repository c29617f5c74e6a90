/*
 * Lets FontWeight2 be written as TextWeight; the two are interchangeable.
 */
package unnamed

typealias TextWeight = FontWeight2
