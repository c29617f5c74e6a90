package unnamed

import com.selrotec.data.model.WebDAVProvider

/**
 * Values of the WebDAV account form fields the user has typed/picked.
 */
data class FormValues(
  val displayName: String,
  val host: String,
  val port: String,
  val path: String,
  val useHttps: Boolean,
  val username: String,
  val password: String,
  val synologyWebApiUrl: String,
  val provider: WebDAVProvider
)
