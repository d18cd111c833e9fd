/*
 * Applies the AES scheme of AesCrypto to request and response bodies. The key comes from the
 * request URI: the first 16 characters of HashUtil.stringMd5 serve as both key and IV. decryptBody
 * puts the decrypted JSON of the body's encrypt field under data, while encryptBody returns only
 * the Base64 ciphertext. getUdid takes the device id from a utk header, falling back to the app's
 * own id. The single shared instance holds no state.
 */
package app.network;

import android.text.TextUtils;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

import app.AppContext;
import app.util.HashUtil;
import app.util.Logger;

public class RequestCrypter {
    public static final RequestCrypter INSTANCE = new RequestCrypter();

    public static RequestCrypter getInstance() {
        return INSTANCE;
    }

    public String decryptBody(String uri, String body) {
        // The cheap substring test skips JSON parsing for bodies that cannot carry the field; a
        // text match still goes on to the real has check.
        if (TextUtils.isEmpty(body) || !body.contains("encrypt")) {
            return body;
        }
        try {
            JSONObject bodyObject = new JSONObject(body);
            boolean hasEncrypt = bodyObject.has("encrypt");
            if (hasEncrypt) {
                String subBody = bodyObject.getString("encrypt");
                if (!TextUtils.isEmpty(subBody)) {
                    String secertKey = deriveKeyQuietly(uri);
                    // If decryption fails, AesCrypto returns an empty string, the JSONObject
                    // constructor below throws, and the catch leaves the original body unchanged.
                    subBody = AesCrypto.decrypt(subBody, secertKey, secertKey);
                    bodyObject.put("data", new JSONObject(subBody));
                    // encrypt is overwritten with an empty object, so the ciphertext is not passed
                    // on beside the decrypted data.
                    bodyObject.put("encrypt", new JSONObject());
                    body = bodyObject.toString();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.logWithTag("zxy", body);
        return body;
    }

    public String encryptBody(String body, String uri) {
        if (TextUtils.isEmpty(body)) {
            // An empty body gives an empty string, not ciphertext.
            return "";
        }
        String secertKey = deriveKey(uri);
        return AesCrypto.encrypt(body, secertKey, secertKey);
    }

    public String deriveKey(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            String md5Key = HashUtil.stringMd5(uri);
            // An empty URI or a hash shorter than 16 characters yields an empty key.
            if (!TextUtils.isEmpty(md5Key) && md5Key.length() >= 16) {
                return md5Key.substring(0, 16);
            }
        }
        return "";
    }

    /**
     * Derives the key the same way as deriveKey; decryptBody uses this one.
     */
    public final String deriveKeyQuietly(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            String md5Key = HashUtil.stringMd5(uri);
            if (!TextUtils.isEmpty(md5Key) && md5Key.length() >= 16) {
                return md5Key.substring(0, 16);
            }
        }
        return "";
    }

    public String getUdid(Headers headers) {
        String udid = AppContext.INSTANCE.getDeviceId();

        if (headers != null) {
            // utk is read as a JSON object with a udid field. If it is unparseable or lacks udid,
            // the device id set above is kept.
            String utk = headers.get("utk");
            Logger.logWithTag("decrypt:", "utk: " + utk);
            if (!TextUtils.isEmpty(utk)) {
                try {
                    JSONObject utkObject = new JSONObject(utk);
                    udid = utkObject.getString("udid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.logWithTag("decrypt:", "udid: " + udid);
        return udid;
    }
}
