/*
 * Holds no state beyond one eagerly built instance, so any caller can share it. Each call chains
 * RequestCrypter.INSTANCE.deriveKey into AesCrypto.encrypt, passing the derived key in as both of
 * its key arguments.
 */
package app.security;

import app.network.AesCrypto;
import app.network.RequestCrypter;

/**
 * Signs a payload for the "sign" header: the payload AES-encrypted with the key that the device
 * id derives (as request bodies use the key their URI derives), so the server can read it back.
 */
public class SignProvider {
    private static final SignProvider INSTANCE = new SignProvider();

    public static SignProvider getInstance() {
        return INSTANCE;
    }

    public String sign(String payload, String udid) {
        String key = RequestCrypter.INSTANCE.deriveKey(udid);
        return AesCrypto.encrypt(payload, key, key);
    }
}
