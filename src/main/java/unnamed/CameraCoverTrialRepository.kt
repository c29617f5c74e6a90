/*
 * A second name for CacheExpiry, the cached camera-cover trial status.
 */
package unnamed

typealias CameraCoverTrialRepository = CacheExpiry
