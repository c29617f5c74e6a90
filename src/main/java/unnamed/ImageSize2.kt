/*
 * ImageSize2 is a second name for ImageSize and means the same enum.
 */
package unnamed

typealias ImageSize2 = ImageSize
