/*
 * Names DetailMode as ImageSize3; an alias adds no members of its own.
 */
package unnamed

typealias ImageSize3 = DetailMode
