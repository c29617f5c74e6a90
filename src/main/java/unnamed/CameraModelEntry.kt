/*
 * A second name for the camera model data object.
 */
package unnamed

typealias CameraModelEntry = com.selrotec.data.model.CameraModelDto
