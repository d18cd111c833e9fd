/*
 * Turns bytes into lowercase hexadecimal MD5 digests, for a file's contents, for a string's UTF-8
 * bytes or for a seed built from the time and a random int. fileMd5 and stringMd5 each compute the
 * digest with MessageDigest and format it, fileMd5 through toHex. On failure both return an empty
 * string rather than throwing.
 */
package app.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Random;

/**
 * Hashing utilities (MD5).
 */
public class HashUtil {

    /**
     * Each byte gives two hex digits: adding 0x100 forces a three-digit result and the leading 1
     * is dropped, so 0x0a becomes 266, then "10a", then "0a".
     */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            sb.append(Integer.toString((b) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    public static String fileMd5(String filePath) {
        InputStream inputStream = null;

        try {
            inputStream = new FileInputStream(filePath);
            byte[] buffer = new byte[1024];

            MessageDigest md5 = MessageDigest.getInstance("MD5");
            int numRead = 0;

            // read returns -1 at end of stream, which ends the loop after a last pass that adds
            // nothing; a zero-length read is skipped.
            while (numRead != -1) {
                numRead = inputStream.read(buffer);
                if (numRead > 0) {
                    md5.update(buffer, 0, numRead);
                }
            }

            return toHex(md5.digest());
        } catch (Exception e) {
            return "";
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public static String randomMd5() {
        Random r = new Random();
        return stringMd5(String.valueOf(System.currentTimeMillis() + r.nextInt()));
    }

    public static String stringMd5(String text) {
        if (text == null) {
            return "";
        }
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            Logger.logException(e);
            return "";
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        byte[] digestMessage = md5.digest(bytes);
        StringBuffer md5code = new StringBuffer();
        for (int i = 0; i < digestMessage.length; i++) {
            int digestInt = digestMessage[i] & 0xff;

            // Values below 0x10 get a leading zero, so 0x05 gives "05" and every byte keeps two
            // digits.
            if (digestInt < 0x10) {
                md5code.append("0");
            }
            md5code.append(Integer.toHexString(digestInt));
        }
        return md5code.toString();
    }
}
