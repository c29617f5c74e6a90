/*
 * Lets this package use the Haze effect scope under a local name.
 */
package unnamed

typealias BlurEffectScope = dev.chrisbanes.haze.HazeEffectScope
