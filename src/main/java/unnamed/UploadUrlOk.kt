/*
 * Wraps an UploadUrlResponse as a successful UpdateResult; toString prints it as Ok(body=…).
 */
package unnamed

import com.selrotec.data.remote.sync.UploadUrlResponse

/** Successful upload URL request. */
data class UploadUrlOk(
  val body: UploadUrlResponse
) : UpdateResult {
  override fun toString(): String = "Ok(body=$body)"
}
