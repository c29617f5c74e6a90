/*
 * Lets Detection be referred to as ImageTypeResult, the very same type.
 */
package unnamed

typealias ImageTypeResult = Detection
