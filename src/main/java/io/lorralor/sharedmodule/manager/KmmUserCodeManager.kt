package io.lorralor.sharedmodule.manager

import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The user code as the back end checks it: AES/CBC of the code under a key and IV taken from the
 * SHA-256 of the participant's pin, which only the back end and this participant know; in Base64.
 */
object KmmUserCodeManager {
    // Null without a code or a signed-in participant's pin
    fun getEncryptedUserCode(code: String?): String? {
        code ?: return null
        val pin = KmmIdentityManager.participant?.pin ?: return null
        val hash = MessageDigest.getInstance("SHA-256").digest(pin.toByteArray())
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(hash, 0, 16, "AES"), IvParameterSpec(hash, 16, 16))
        return Base64.getEncoder().encodeToString(cipher.doFinal(code.toByteArray()))
    }
}
