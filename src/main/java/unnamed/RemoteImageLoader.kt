package unnamed

import android.util.Log
import okhttp3.OkHttpClient
import okhttp3.Request

/** Downloads images from a signed-in remote album. */
object RemoteImageLoader {
    /**
     * Fetches [url] with the album session [token] as a bearer token and returns the image bytes;
     * null on an HTTP error, an empty body or any failure. [photoId] and [variant] only name the
     * image in the log.
     */
    fun load(client: OkHttpClient, url: String, token: String, photoId: String, variant: ImageVariant): ByteArray? =
        try {
            val request = Request.Builder().url(url).header("Authorization", "Bearer $token").get().build()
            client.newCall(request).execute().use { response ->
                val bytes = if (response.isSuccessful) response.body?.bytes() else null
                bytes?.takeIf { it.isNotEmpty() }
            }
        } catch (e: Exception) {
            Log.w("RemoteImageLoader", "load failed id=$photoId variant=${variant.tag}", e)
            null
        }
}
