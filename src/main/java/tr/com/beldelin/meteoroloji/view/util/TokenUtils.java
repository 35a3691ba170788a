package tr.com.beldelin.meteoroloji.view.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the value of the Authorization-token-android header: the auth secret and an HMAC-SHA256
 * of the secret, keyed with the hex key, both Base64 encoded.
 */
public class TokenUtils {

    public static String createToken(String authSecret, String hexKey, String secret) {
        try {
            byte[] key = new byte[hexKey.length() / 2];
            for (int i = 0; i < key.length; i++) {
                key[i] = (byte) Integer.parseInt(hexKey.substring(2 * i, 2 * i + 2), 16);
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            byte[] signature = mac.doFinal(secret.getBytes(StandardCharsets.UTF_8));
            String text = authSecret + ":" + Base64.encodeToString(signature, Base64.NO_WRAP);
            return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
