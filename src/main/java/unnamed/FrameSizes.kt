/*
 * Lets code use FrameSizeParser and its normalize helper under the name FrameSizes.
 */
package unnamed

typealias FrameSizes = FrameSizeParser
