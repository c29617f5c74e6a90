/*
 * Hashes the package name with the signing-certificate digest into a 32-byte AES key, then seals
 * strings as Base64 of a random 12-byte IV followed by the GCM ciphertext and tag. Decrypt splits
 * that same layout, so it needs the key that encrypted.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Backup encryption: AES-GCM with a key derived from the package name and the signing
 * certificate, so only a build signed like this one reads a backup back.
 */
object SecurityUtils {
    /**
     * Decrypt assumes the IV fills exactly the first 12 bytes of the decoded data.
     */
    private const val IV_BYTES = 12
    private const val TAG_BITS = 128

    /** SHA-256 of the first signing certificate, as hex; "unsigned" when the platform gives none. */
    @Suppress("DEPRECATION")
    fun appSignature(context: Context): String {
        val pm = context.packageManager
        val signatures = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo?.apkContentsSigners
            } else {
                pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
            }
        } catch (_: Exception) {
            // Any lookup failure ends in the "unsigned" result below.
            null
        }
        val cert = signatures?.firstOrNull()?.toByteArray() ?: return "unsigned"
        // Two lowercase hex digits per byte, so the result is always 64 characters.
        return MessageDigest.getInstance("SHA-256").digest(cert).joinToString("") { "%02x".format(it) }
    }

    /**
     * With no certificate a key still comes out, derived from packageName:unsigned.
     */
    fun deriveDeviceKey(context: Context): ByteArray =
        MessageDigest.getInstance("SHA-256").digest("${context.packageName}:${appSignature(context)}".toByteArray())

    fun encrypt(plain: String, key: ByteArray): String {
        // A fresh random IV on each call, so the same plaintext encrypts differently each time.
        val iv = ByteArray(IV_BYTES).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(TAG_BITS, iv))
        return Base64.encodeToString(iv + cipher.doFinal(plain.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    fun decrypt(encrypted: String, key: ByteArray): String {
        val data = Base64.decode(encrypted, Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // doFinal throws when the tag fails to verify, for example with a different key or altered
        // data.
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(TAG_BITS, data, 0, IV_BYTES))
        return String(cipher.doFinal(data, IV_BYTES, data.size - IV_BYTES), Charsets.UTF_8)
    }
}
