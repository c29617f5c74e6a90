/*
 * Helpers for sizing and loading images: reading dimensions over HTTP without decoding pixels,
 * decoding byte arrays downsampled to a maximum side, adding a width-based processing parameter to
 * OSS-style URLs, and loading bitmaps through Coil with caching. fetchImage hands the response
 * stream to readImageBounds. The object keeps no state between calls.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.util.Log
import coil.ImageLoader
import coil.request.CachePolicy
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.size.Scale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.InputStream
import java.nio.ByteBuffer
import kotlin.math.ceil
import kotlin.math.max

internal object ContactSheetRender {
    /**
     * Runs on the IO dispatcher and returns null for a non-successful response, a missing body or
     * any exception.
     */
    suspend fun fetchImage(context: Context, client: OkHttpClient, url: String): Pair<Int, Int>? = withContext(Dispatchers.IO) {
        try {
            val request =
                Request.Builder()
                    .url(url)
                    .get()
                    .build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@withContext null
                val body = response.body ?: return@withContext null
                body.byteStream().use { stream -> readImageBounds(stream) }
            }
        } catch (_: Exception) {
            null
        }
    }

    fun decodeSampled(
        maxSide: Int,
        bytes: ByteArray,
    ): Bitmap? {
        if (bytes.isEmpty()) return null
        // Clamped to at least 1 so the halving loop below has a positive target and stops.
        val maxDecodeSide = maxSide.coerceAtLeast(1)
        // On API 28 and later ImageDecoder is tried first; any exception is logged and falls
        // through to the BitmapFactory path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                val source = ImageDecoder.createSource(ByteBuffer.wrap(bytes))
                return ImageDecoder.decodeBitmap(
                    source,
                    DownsampleHeaderListener(maxDecodeSide),
                )
            } catch (e: Exception) {
                Log.w("ContactSheetRender", "templateBackgroundImageDecoderFailed, fallback BitmapFactory", e)
            }
        }
        // This bounds-only pass fills outWidth and outHeight without allocating pixels.
        val options =
            BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
        val w = options.outWidth
        val h = options.outHeight
        // Unknown dimensions decode at full size. Example: 5000x3000 with maxSide 1200 tries 5000,
        // then 2500, then 1250, then 625, giving sample 8.
        val sample =
            if (w <= 0 || h <= 0 || maxDecodeSide <= 0) {
                1
            } else {
                var largest = max(w, h)
                var samp = 1
                while (largest / samp > maxDecodeSide) samp *= 2
                samp.coerceAtLeast(1)
            }
        val decode =
            BitmapFactory.Options().apply {
                inSampleSize = sample
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }
        // Returns null when the bytes cannot be decoded.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, decode)
    }

    /**
     * Reads only header dimensions and consumes the stream, which the caller still owns and
     * closes. A width or height that is not positive yields null.
     */
    fun readImageBounds(stream: InputStream): Pair<Int, Int>? {
        val options =
            BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
        BitmapFactory.decodeStream(stream, null, options)
        val w = options.outWidth
        val h = options.outHeight
        return if (w > 0 && h > 0) w to h else null
    }

    fun resolveImageUrl(
        url: String,
        maxSide: Int,
        scale: Float,
    ): String {
        val trimmed = url.trim()
        // A blank URL comes back as an empty string.
        if (trimmed.isEmpty()) return trimmed
        // Falls back to the trimmed input when the resolver returns null.
        val resolved = UrlResolver.resolveUrl(trimmed) ?: trimmed
        val candidate = resolved.trim()
        if (candidate.isEmpty()) return resolved
        if (candidate.startsWith("file://") ||
            candidate.startsWith("content://")
        ) {
            return resolved
        }
        val normalized = candidate.lowercase()
        // The check is case-insensitive because of the lowercasing, so URLs that already carry a
        // signature are left unchanged.
        if (normalized.contains("signature=")) return resolved
        val isSignatureUrl =
            normalized.contains("/api/oss/") ||
                normalized.contains("aliyuncs.com")
        if (!isSignatureUrl) return resolved
        if (!UrlChecks.needsSignature(resolved)) return resolved
        // maxSide is clamped to 1..8192 and scale to at least 0.1, then the result is held within
        // 100..2048. Example: 1000 at scale 1.5 gives 1500, and 500 at scale 0.1 gives 100.
        val width =
            max(
                100,
                ceil(maxSide.coerceIn(1, 8192).toDouble() * scale.coerceAtLeast(0.1f)).toInt(),
            ).coerceAtMost(2048)
        val withProcess = UrlResolver.addImageProcess(resolved, UrlChecks.signatureFor(width))
        return withProcess
    }

    suspend fun loadBitmap(
        context: Context,
        loader: ImageLoader,
        url: String,
        maxSide: Int,
        requestedWidthPx: Int?,
    ): Bitmap? {
        // Coil is told to fit the image in a maxSide square only when no width is requested or the
        // requested width exceeds maxSide.
        val applyDecodeSize =
            requestedWidthPx == null ||
                requestedWidthPx > maxSide
        val request =
            ImageRequest.Builder(context)
                .data(url)
                .allowHardware(false)
                .diskCachePolicy(CachePolicy.ENABLED)
                .memoryCachePolicy(CachePolicy.ENABLED)
                .networkCachePolicy(CachePolicy.ENABLED)
                .apply {
                    if (applyDecodeSize) {
                        size(maxSide, maxSide).scale(Scale.FIT)
                    }
                }
                .setParameter("oss_process", "original", memoryCacheKey = "original")
                .build()
        return when (val result = loader.execute(request)) {
            is SuccessResult -> {
                // A drawable that is not a BitmapDrawable gives a null result.
                val bitmap = result.drawable as? BitmapDrawable
                val src = bitmap?.bitmap
                if (src != null) {
                    Log.d(
                        "ContactSheetRender",
                        "templateBackgroundCoilDecoded ${src.width}x${src.height} " +
                            "decodeMaxSide=$maxSide ossOnUrl=${url.contains("x-oss-process=")}",
                    )
                }
                src
            }
            is ErrorResult -> {
                Log.w(
                    "ContactSheetRender",
                    "templateBackgroundCoilFailed url=${url.take(200)} err=${result.throwable?.message}",
                )
                null
            }
        }
    }
}
