/*
 * Seals each log line with AES-GCM under a fresh random IV, and opens it again by splitting that
 * IV off the decoded bytes.
 */
package io.privonor.foundation

import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/** AES-GCM with the given 128, 192 or 256-bit key; output is Base64 of a 12-byte IV and the sealed data. */
class LogEncryptor(key: ByteArray) {
    init {
        require(key.size in setOf(16, 24, 32)) { "an AES key has 16, 24 or 32 bytes" }
    }

    private val key = SecretKeySpec(key, "AES")
    private val random = SecureRandom()

    fun encrypt(data: ByteArray): String {
        // A new IV on each call, because GCM must never reuse an IV under the same key.
        val iv = ByteArray(IV_SIZE).also(random::nextBytes)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_BITS, iv))
        // GCM appends a 16-byte tag, so a 10-byte line gives 12+10+16=38 bytes, which is 52 Base64
        // characters.
        return Base64.encodeToString(iv + cipher.doFinal(data), Base64.NO_WRAP)
    }

    fun decrypt(line: String): String {
        val bytes = Base64.decode(line, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, bytes, 0, IV_SIZE))
        // doFinal checks the tag and throws on a wrong key or an altered line.
        return String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE), Charsets.UTF_8)
    }

    private companion object {
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val IV_SIZE = 12
        const val TAG_BITS = 128
    }
}
