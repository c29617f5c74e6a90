package unnamed

import okhttp3.OkHttpClient

/** A signed-in remote photo album: the HTTP client and the session token its requests carry. */
interface RemoteAlbum {
    val client: OkHttpClient
    val token: String
}
