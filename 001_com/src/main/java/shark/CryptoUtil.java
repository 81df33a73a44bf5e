package shark;

import com.tencent.tmf.profile.cache.DeflateCodec;
import com.tencent.tmf.shark.api.ISharkCryptor;

/**
 * Packing steps of a request packet (compress, encrypt with the session key, seal the session key
 * with the server public key) and the kind of a reply sashimi.
 */
public final class CryptoUtil {
    private CryptoUtil() {
    }

    /** Deflates the JCE bytes of a packet; the head is the packet's (its body is compressed). */
    public static byte[] compress(byte[] data, CSSharkHead head) {
        if (data == null) {
            return null;
        }
        return DeflateCodec.compress(data);
    }

    public static byte[] encrypt(byte[] data, byte[] key, ISharkCryptor cryptor) {
        if (data == null || key == null || cryptor == null) {
            return null;
        }
        return cryptor.encrypt(data, key);
    }

    public static byte[] asymmetricEncrypt(byte[] data, byte[] publicKey, ISharkCryptor cryptor) {
        if (data == null || publicKey == null || cryptor == null) {
            return null;
        }
        return cryptor.asymmetricEncrypt(data, publicKey);
    }

    /** The Base64 body of a public key: PEM armour lines and white space removed. */
    public static String normalizePublicKey(String publicKey) {
        if (publicKey == null) {
            return null;
        }
        return publicKey.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
    }

    /** An answer to a request sashimi (it refers to one). */
    public static boolean isResp(SCSashimi sashimi) {
        return sashimi != null && sashimi.refSeqNo != 0;
    }

    /** A server push (refers to no request, has its own seqNo to be answered). */
    public static boolean isPush(SCSashimi sashimi) {
        return sashimi != null && sashimi.refSeqNo == 0 && sashimi.seqNo != 0;
    }
}
