package unnamed

import android.content.Context
import android.net.Uri
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Fingerprints of local photos read through the content resolver, for matching a backup to the device. */
class AppContextProvider(val context: Context) {
    /** SHA-1 of the first MB, enough to tell photos apart without reading whole files. */
    suspend fun calculateSha1FromUri(uri: Uri): String? = withContext(Dispatchers.IO) { digest(uri, "SHA-1", SHA1_PREFIX_BYTES) }

    suspend fun computeSha1(uri: Uri): String? = calculateSha1FromUri(uri)

    /** MD5 of the whole file, as kept after "#hash:" in an exported asset identifier. */
    suspend fun calculateMd5(uri: Uri): String? = withContext(Dispatchers.IO) { digest(uri, "MD5", Long.MAX_VALUE) }

    private fun digest(uri: Uri, algorithm: String, limit: Long): String? = try {
        context.contentResolver.openInputStream(uri)?.use { input ->
            val md = MessageDigest.getInstance(algorithm)
            val buffer = ByteArray(8192)
            var total = 0L
            while (total < limit) {
                val read = input.read(buffer, 0, minOf(buffer.size.toLong(), limit - total).toInt())
                if (read <= 0) break
                md.update(buffer, 0, read)
                total += read
            }
            if (total == 0L) null else md.digest().joinToString("") { "%02x".format(it) }
        }
    } catch (e: Exception) {
        null
    }

    companion object {
        private const val SHA1_PREFIX_BYTES = 1024L * 1024L
    }
}
