/*
 * Makes RenderMode another name for the RotationMode enum, with the same values.
 */
package unnamed

typealias RenderMode = RotationMode
