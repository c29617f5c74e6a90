/*
 * Computes the MD5 digest of a content URI's full bytes as a suspend lambda. Opening the stream
 * and reading it sit in separate `try` blocks. Any failure in either one is logged and returns
 * null instead of throwing, and the stream is closed after reading.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import android.net.Uri
import android.util.Log
import java.security.MessageDigest
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Calculate MD5(full) - Stream content in chunks
 *
 * Uses an 8KB buffer. Returns the hex digest, or null when the stream cannot be
 * opened or reading fails.
 */
internal class Md5FingerprintLambda(
    @JvmField val holder: unnamed.EmojiInitializer,
    @JvmField val uri: Uri,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    public override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        Md5FingerprintLambda(holder, uri, completion as Continuation<Any?>)

    /**
     * Each call builds a fresh instance through `create`, which ignores `p1`, and runs it
     * immediately.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation<*>) as Md5FingerprintLambda).invokeSuspend(Result.success(Unit))

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // Rethrows a failure passed in on resume before any work starts.
        result.throwOnFailure()
        // A null `holder.context` throws a `NullPointerException` here, which the catch below
        // turns into a logged null result.
        val stream =
            try {
                Log.d("FingerprintGenerator", "🔐 Calculating MD5(full) for: $uri")

                // Open input stream via ContentResolver
                val inputStream =
                    holder.context!!.contentResolver.openInputStream(uri)
                        ?: run {
                            Log.w("FingerprintGenerator", "⚠️ Cannot open input stream for: $uri")
                            return null
                        }
                inputStream
            } catch (e: Exception) {
                LogUtils.logError("❌ Error calculating MD5: ", e.message, "FingerprintGenerator", e)
                return null
            }

        val self =
            try {
                // `use` closes the stream even when reading or digesting throws.
                stream.use { inputStream ->
                    val digest = MessageDigest.getInstance("MD5")
                    val buffer = ByteArray(8 * 1024) // 8KB chunks
                    var bytesRead: Int

                    // `read` returns -1 at end of stream and may fill less than the full buffer,
                    // so only `bytesRead` bytes are fed to the digest; an empty stream still gives
                    // the digest of zero bytes.
                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        digest.update(buffer, 0, bytesRead)
                    }

                    val hashBytes = digest.digest()
                    // The 16-byte digest becomes 32 lowercase hex characters, and negative bytes
                    // print unsigned, so -1 gives "ff".
                    val hexHash = hashBytes.joinToString("") { "%02x".format(it) }

                    // Only the first 16 characters of the hash go to the log.
                    Log.d("FingerprintGenerator", "✅ MD5(full) calculated: ${hexHash.take(16)}...")
                    hexHash
                }
            } catch (e: Exception) {
                LogUtils.logError("❌ Error calculating MD5: ", e.message, "FingerprintGenerator", e)
                null
            }
        return self
    }
}
