/*
 * A function type from an Int index to any value, null included.
 */
package unnamed

typealias IndexValueFunction = (Int) -> Any?
