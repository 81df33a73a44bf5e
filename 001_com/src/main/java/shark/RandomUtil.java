package shark;

import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Random keys/nonces and the packet sign of the gateway client. */
public final class RandomUtil {
    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomUtil() {
    }

    /** length letters and digits (ASCII, so the UTF-8 bytes are as many). */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /** MAC of data with key (e.g. "HmacSHA256"), as upper-case hex or else Base64; null on failure. */
    public static String hmacSign(byte[] key, byte[] data, String algorithm, boolean hex) {
        if (key == null || data == null) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm));
            byte[] sign = mac.doFinal(data);
            return hex ? ByteUtil.bytesToHex(sign) : android.util.Base64.encodeToString(sign, android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            Logger3.w("RandomUtil", "[shark_w]hmacSign(), exception: " + e);
            return null;
        }
    }
}
