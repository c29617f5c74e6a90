/*
 * Produces a size-capped background bitmap on the IO dispatcher and returns null, never throws, on
 * every failure path. The decode cap and the optional target pixel size are computed once and
 * shared by every path. Only the remote attempts use the cache URL built from the source, quality
 * and scale.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import coil.ImageLoader
import java.io.File
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Loads a contact-sheet template background from a local URI, or through the image loader (tried a
 * second time after a short pause) and, failing that, by a direct HTTP download.
 */
internal class TemplateBackgroundLoader(
    private val context: Context,
    private val imageLoader: ImageLoader,
    private val httpClient: OkHttpClient,
    private val sourceUri: String,
    private val targetSize: Int,
    quality: Int,
    private val width: Int?,
    private val height: Int?,
    private val scale: Float,
) {
    /**
     * Kept as a Short and widened back with toInt() only when the cache URL is built.
     */
    private val quality: Short = quality.toShort()

    suspend fun load(): Bitmap? = withContext(Dispatchers.IO) {
        val uri = sourceUri.trim()
        if (uri.isEmpty()) return@withContext null
        // Clamps the longest decoded side, so a targetSize of 100 becomes 256 and 50000 becomes
        // 32767.
        val cap = targetSize.coerceIn(256, 32767)
        val cacheUrl = ContactSheetRender.resolveImageUrl(uri, quality.toInt(), scale)
        // Set only when both dimensions are positive, so 800 by 1200 gives 1200; otherwise
        // loadBitmap gets null.
        val targetPx = when {
            width != null && height != null && width > 0 && height > 0 -> max(width, height)
            else -> null
        }

        // Local URIs return from this block whether or not they decode, so they never reach the
        // image loader or the HTTP download.
        if (uri.startsWith("file://") || uri.startsWith("content://") || uri.startsWith("android.resource://")) {
            return@withContext try {
                if (uri.startsWith("file://")) {
                    val f = File(uri.removePrefix("file://"))
                    // A missing path or a directory yields null without throwing.
                    if (!f.isFile) null
                    else ContactSheetRender.decodeSampled(cap, f.readBytes())
                } else {
                    // A null stream gives a null result, and use closes the stream after reading.
                    context.contentResolver.openInputStream(Uri.parse(uri))?.use {
                        ContactSheetRender.decodeSampled(cap, it.readBytes())
                    }
                }
            } catch (e: Exception) {
                Log.e("ContactSheetRender", "templateBackgroundLocalFailed uri=${uri.take(120)}", e)
                null
            }
        }

        ContactSheetRender.loadBitmap(context, imageLoader, cacheUrl, cap, targetPx)?.let { return@withContext it }
        // Runs only when the first attempt returned null, before one more try with the same
        // arguments.
        delay(280L)
        ContactSheetRender.loadBitmap(context, imageLoader, cacheUrl, cap, targetPx)?.let { return@withContext it }

        // Only http and https addresses can be downloaded, so any other cache URL ends the search
        // here.
        if (!cacheUrl.startsWith("http://") && !cacheUrl.startsWith("https://")) return@withContext null
        try {
            httpClient.newCall(
                Request.Builder().url(cacheUrl).get().build(),
            ).execute().use { response ->
                if (!response.isSuccessful) {
                    Log.e("ContactSheetRender", "templateBackgroundOkHttpFailed code=${response.code} url=${cacheUrl.take(200)}")
                    return@withContext null
                }
                // A missing body yields null rather than an empty decode.
                val bytes = response.body?.bytes() ?: return@withContext null
                ContactSheetRender.decodeSampled(cap, bytes).also {
                    if (it != null) {
                        Log.d(
                            "ContactSheetRender",
                            "templateBackgroundOkHttpDecoded ${it.width}x${it.height} decodeMaxSide=$cap",
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // Network and decoding exceptions are logged with the URL cut to 200 characters and
            // turned into null.
            Log.e("ContactSheetRender", "templateBackgroundOkHttpFailed url=${cacheUrl.take(200)}", e)
            null
        }
    }
}
