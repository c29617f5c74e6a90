package unnamed

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Triple-DES for the encrypted preferences: the 24-character key, and the first 8 characters of the
 * preference key (padded with '0') as the IV, so each preference is encrypted differently.
 */
object AesCrypto {
    fun encrypt(key: String, preferenceKey: String, data: ByteArray): ByteArray = cipher(Cipher.ENCRYPT_MODE, key, preferenceKey).doFinal(data)

    fun decrypt(key: String, preferenceKey: String, data: ByteArray): ByteArray = cipher(Cipher.DECRYPT_MODE, key, preferenceKey).doFinal(data)

    private fun cipher(mode: Int, key: String, preferenceKey: String): Cipher =
        Cipher.getInstance("DESede/CBC/PKCS5Padding").apply {
            val iv = (preferenceKey + "00000000").substring(0, 8).toByteArray(Charsets.UTF_8).copyOf(8)
            init(mode, SecretKeySpec(key.toByteArray(Charsets.UTF_8).copyOf(24), "DESede"), IvParameterSpec(iv))
        }
}
