/*
 * Makes the haze library's HazeEffectNode available under this package's name.
 */
package unnamed

typealias HazeEffectNode = dev.chrisbanes.haze.HazeEffectNode
