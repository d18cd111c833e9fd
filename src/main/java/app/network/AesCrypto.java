/*
 * Encrypts and decrypts UTF-8 text with AES, using the UTF-8 bytes of the key and IV strings
 * directly and carrying ciphertext as Base64 without line breaks. The encrypt and decrypt entry
 * points fix CBC with PKCS7 padding and hand off to the variants that take a transform; those
 * build a fresh Cipher on every call. The BouncyCastle provider is registered once at class load,
 * before any Cipher lookup. Any failure yields an empty string rather than an exception.
 */
package app.network;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import app.util.Logger;

public class AesCrypto {
    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    public static String decrypt(String data, String key, String iv) {
        return decryptWithTransform(data, key, iv, "AES/CBC/PKCS7Padding");
    }

    public static String decryptWithTransform(String data, String key, String iv, String transform) {
        String output = "";
        try {
            // For AES the key must come to 16, 24 or 32 UTF-8 bytes; any other length makes init
            // throw, and the method then returns an empty string.
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            // CBC needs an IV of exactly 16 bytes, so iv must encode to 16 UTF-8 bytes.
            IvParameterSpec ivs = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance(transform);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivs);
            byte[] dataa = Base64.decode(data, Base64.NO_WRAP);
            output = new String(cipher.doFinal(dataa), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Bad Base64, a wrong key or bad padding all end here, so callers cannot tell a
            // failure from an empty plaintext.
            e.printStackTrace();
        }

        return output;
    }

    public static String encrypt(String data, String key, String iv) {
        return encryptWithTransform(data, key, iv, "AES/CBC/PKCS7Padding");
    }

    public static String encryptWithTransform(String data, String key, String iv, String transform) {
        String output = "";
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            IvParameterSpec ivs = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance(transform);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivs);
            byte[] dataa = data.getBytes(StandardCharsets.UTF_8);
            output = Base64.encodeToString(cipher.doFinal(dataa), Base64.NO_WRAP);
        } catch (Exception e) {
            // Errors are logged and swallowed; the caller gets an empty string.
            Logger.logWithTag("decrypt", e.getMessage());
        }
        return output;
    }
}
