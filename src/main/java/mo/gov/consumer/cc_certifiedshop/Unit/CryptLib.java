/*
 * encrypt and decrypt each build a fresh cipher through crypt, which sizes the key and iv with
 * fit. SHA256 is a separate helper that turns a text into hex, which callers can then pass as a
 * key.
 */
package mo.gov.consumer.cc_certifiedshop.Unit;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256-CBC with PKCS5 padding. Key and iv are the UTF-8 bytes of the given text, zero-filled
 * or cut to 32 and 16 bytes. Cipher text travels as Base64.
 */
public class CryptLib {

    public String encrypt(String plainText, String key, String iv) throws Exception {
        // The plain text is encoded as UTF-8 before encryption; decrypt reverses both steps.
        byte[] result = crypt(Cipher.ENCRYPT_MODE, key, iv).doFinal(plainText.getBytes("UTF-8"));
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    public String decrypt(String cipherText, String key, String iv) throws Exception {
        // DEFAULT decoding also accepts Base64 text wrapped with line breaks.
        byte[] result = crypt(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(cipherText, Base64.DEFAULT));
        return new String(result, "UTF-8");
    }

    private Cipher crypt(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(fit(key, 32), "AES"), new IvParameterSpec(fit(iv, 16)));
        return cipher;
    }

    /**
     * Returns a new array of exactly length bytes. "abc" with 16 gives its 3 bytes followed by 13
     * zero bytes. A longer text keeps only its first length bytes, which can split a multi-byte
     * character.
     */
    private static byte[] fit(String text, int length) throws Exception {
        byte[] bytes = new byte[length];
        byte[] src = text.getBytes("UTF-8");
        System.arraycopy(src, 0, bytes, 0, Math.min(src.length, length));
        return bytes;
    }

    /**
     * Lower-case hex SHA-256 of the text, cut to length characters.
     */
    public static String SHA256(String text, int length) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02x formats a negative byte as its unsigned value, so -1 becomes "ff" and every
            // byte gives two digits.
            hex.append(String.format("%02x", b));
        }
        // The digest yields 64 hex characters. A length of 32 keeps the first half, and any length
        // above 64 returns all 64.
        return hex.substring(0, Math.min(length, hex.length()));
    }
}
