/*
 * AnimationUpdater is another name for ImageScaleUpdateListener, the same type.
 */
package unnamed

typealias AnimationUpdater = ImageScaleUpdateListener
