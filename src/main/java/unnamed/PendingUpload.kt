/*
 * Holds the cloud key, upload URL, format and content type of a pending upload.
 */
package unnamed

data class PendingUpload(val thumbCloudKey: String, val uploadUrl: String, val format: ProxyFormat, val contentType: String) : ProxyResult {
    override fun toString(): String =
        "Pending(thumbCloudKey=$thumbCloudKey, uploadUrl=$uploadUrl, format=$format, contentType=$contentType)"
}
