/*
 * Lets home screen code name CameraEntry as HomeCamera.
 */
package unnamed

typealias HomeCamera = CameraEntry
