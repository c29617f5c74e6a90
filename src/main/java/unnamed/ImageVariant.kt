/*
 * ImageVariant is one more alias of ImageSize, alongside ImageSize2.
 */
package unnamed

typealias ImageVariant = ImageSize
