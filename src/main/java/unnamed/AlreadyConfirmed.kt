/*
 * Holds a ProxyResult that carries only the thumbCloudKey string.
 */
package unnamed

data class AlreadyConfirmed(val thumbCloudKey: String) : ProxyResult
