package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesCryptoTest {
    // the server's scheme: key and IV are the same 16 characters
    private static final String KEY = "0123456789abcdef";

    @Test
    public void encryptedBodyDecryptsBackWithTheSameKey() {
        String body = "{\"state\":200,\"data\":{\"name\":\"星影\"}}";
        String sealed = AesCrypto.encrypt(body, KEY, KEY);
        assertNotEquals(body, sealed);
        assertEquals(body, AesCrypto.decrypt(sealed, KEY, KEY));
    }

    @Test
    public void wrongKeyGivesNoPlainText() {
        String sealed = AesCrypto.encrypt("{\"a\":1}", KEY, KEY);
        assertEquals("", AesCrypto.decrypt(sealed, "fedcba9876543210", "fedcba9876543210"));
    }
}
