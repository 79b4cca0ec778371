package io.lorralor.sdk.common.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stateless: the key and IV are passed in on every call.
 */
public class EncryptionUtil {

    /**
     * Used both to turn the key, IV and plaintext into bytes and to decode decrypted bytes, so
     * both sides must use UTF-8.
     */
    private static final String charset = "UTF-8";

    /**
     * 암호화된 바이트 배열을 복호화 합니다.
     *
     * @param encryptedBytes 암호화된 바이트 배열
     * @param cryptoKey AES 암호화 키
     * @param cryptoIV 초기 AES 암호화 IV 벡터
     * @return 복호화된 바이트 배열
     */
    public static byte[] aesDecryptBytes(byte[] encryptedBytes, byte[] cryptoKey, byte[] cryptoIV) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {

        return cipherOperation(encryptedBytes, cryptoKey, cryptoIV, Cipher.DECRYPT_MODE);
    }

    /**
     * Base64로 인코딩된 암호화 문자열을 복호화 합니다. 복호화 후 UTF-8 문자열로 반환합니다.
     *
     * @param encryptedString 암호화된 문자열
     * @param cryptoKey AES 암호화 키
     * @param cryptoIV 초기 AES 암호화 IV 벡터
     * @return 복호화된 문자열
     */
    public static String aesDecryptString(String encryptedString, String cryptoKey, String cryptoIV) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {

        // Decoding with DEFAULT skips the line breaks that aesEncryptString's DEFAULT output
        // inserts, so the two methods round-trip.
        byte[] encryptedData = Base64.decode(encryptedString, Base64.DEFAULT);
        // The key string must encode to 16, 24 or 32 UTF-8 bytes and the IV string to exactly 16,
        // otherwise Cipher.init throws.
        byte[] decryptedBytes = aesDecryptBytes(encryptedData, cryptoKey.getBytes(charset), cryptoIV.getBytes(charset));
        String decryptedString = new String(decryptedBytes, charset);

        return decryptedString;
    }

    /**
     * 바이트 배열을 암호화 합니다. 암호화 방식은 AES Encryption 입니다.
     *
     * @param bytes 암호화 할 바이트 배열
     * @param cryptoKey AES 암호화 키
     * @param cryptoIV 초기 AES 암호화 IV 벡터
     * @return 암호화된 바이트 배열
     */
    public static byte[] aesEncryptBytes(byte[] bytes, byte[] cryptoKey, byte[] cryptoIV) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {

        return cipherOperation(bytes, cryptoKey, cryptoIV, Cipher.ENCRYPT_MODE);
    }

    /**
     * 문자열을 암호화 합니다. 바이트 배열로 변환 후 AES 암호화 진행하며 Base64 문자열로 반환합니다.
     *
     * @param string 암호화 할 문자열
     * @param cryptoKey AES 암호화 키
     * @param cryptoIV 초기 AES 암호화 IV 벡터
     * @return 암호화된 Base64 문자열
     */
    public static String aesEncryptString(String string, String cryptoKey, String cryptoIV) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {

        byte[] encyptedBytes = aesEncryptBytes(string.getBytes(charset), cryptoKey.getBytes(charset), cryptoIV.getBytes(charset));
        // DEFAULT output wraps every 76 characters and ends with a newline, so callers that
        // compare or embed the string must allow for this.
        String encryptedString =  Base64.encodeToString(encyptedBytes, Base64.DEFAULT);

        return encryptedString;
    }

    /**
     * 바이트 배열에 대해 AES 암호화 또는 복호화를 수행합니다.
     *
     * @param bytes 입력 바이트 배열
     * @param cryptoKey AES 암호화 키
     * @param cryptoIV 초기 AES 암호화 IV 벡터
     * @param cipherMode 암호화 모드 (ENCRYPT 또는 DECRYPT)
     * @return 결과 바이트 배열
     */
    private static byte[] cipherOperation(byte[] bytes, byte[] cryptoKey, byte[] cryptoIV, int cipherMode) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {

        SecretKeySpec key = new SecretKeySpec(cryptoKey, "AES");
        IvParameterSpec iv = new IvParameterSpec(cryptoIV);
        // PKCS5 always adds 1 to 16 bytes of padding: a 5-byte input gives 16 bytes of ciphertext
        // and a 16-byte input gives 32. The same key, IV and input always give the same
        // ciphertext.
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(cipherMode, key, iv);

        // When decrypting, a wrong key or a corrupted final block usually fails here with
        // BadPaddingException. A wrong IV only garbles the first 16 bytes and raises nothing.
        return c.doFinal(bytes);
    }
}
