/*
 * Encrypts and decrypts byte arrays with an RSA key pair kept in the Android keystore under the
 * alias tmfKM, offered as a process-wide singleton behind ByteCipher. The first getInstance call
 * loads the keystore and generates the key pair if that alias is absent; later calls reuse the
 * same instance. encrypt cuts its input into 245-byte blocks under the public key taken from the
 * stored certificate, and decrypt cuts its input into 256-byte blocks under the private key. Each
 * block's output is appended in order.
 */
package shark;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

public class RsaKeyStoreCipher implements ByteCipher {

    /**
     * Stays null if loading the keystore fails, in which case containsAlias returns false and
     * encrypt and decrypt return null.
     */
    private KeyStore keyStore;
    /**
     * Declared volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile RsaKeyStoreCipher instance;
    /**
     * Subject of the self-signed certificate created with the key pair.
     */
    private X500Principal subject;


    /**
     * Load failures are only logged, so key creation is still attempted afterwards.
     */
    private RsaKeyStoreCipher(Context context) {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            subject = new X500Principal("CN=tmfKM");
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The returned pair is ignored; encrypt and decrypt later fetch the keys from the keystore
        // by alias.
        createKeyPair(context, "tmfKM");
    }


    /**
     * The context is used only by the first call, to build the key generation spec; contexts
     * passed later are ignored.
     */
    public static RsaKeyStoreCipher getInstance(Context context) {
        if (null == instance) {
            synchronized (RsaKeyStoreCipher.class) {
                if (null == instance) {
                    instance = new RsaKeyStoreCipher(context);
                }
            }
        }
        return instance;
    }


    /**
     * Returns false instead of throwing for a missing keystore, an empty alias or any lookup
     * error.
     */
    private boolean containsAlias(String alias) {
        if (null == keyStore || TextUtils.isEmpty(alias)) {
            return false;
        }
        boolean isContain = false;
        try {
            isContain = keyStore.containsAlias(alias);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isContain;
    }


    /**
     * Returns null without generating anything when the alias already exists, so an existing key
     * pair is never replaced. Otherwise it builds a self-signed RSA pair valid from now for ten
     * years and returns it, or null if generation fails.
     */
    @TargetApi(18)
    private KeyPair createKeyPair(Context context, String alias) {
        if (containsAlias(alias)) {
            return null;
        }
        try {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, 10);
            KeyPairGeneratorSpec.Builder specBuilder = new KeyPairGeneratorSpec.Builder(context)
                    .setAlias(alias)
                    .setSubject(subject)
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(Calendar.getInstance().getTime())
                    .setEndDate(cal.getTime());

            // The key size setter needs API 19; on API 18 the provider's default size applies.
            if (Build.VERSION.SDK_INT >= 19) {
                specBuilder.setKeySize(2048);
            }

            KeyPairGeneratorSpec spec = specBuilder.build();
            KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            kpGenerator.initialize(spec);
            return kpGenerator.generateKeyPair();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 分块公钥加密 分多次加密，每块 245 字节
     *
     * @param data 需要加密的数据
     * @return 密文，失败时为 null
     */
    @Override
    public final byte[] encrypt(byte[] data) {
        // data must not be null, because data.length is read before the try. An empty array skips
        // the loop and gives an empty result when the key is present.
        int inputOffset = 0;
        int inputLen = data.length;

        // Rounds up to whole blocks. For 500 bytes, 500/245 = 2, plus 1 for the 10-byte remainder,
        // gives 3 blocks and a 768-byte starting buffer, which holds 256 bytes per block for a
        // 2048-bit key.
        int blocksCount = inputLen / 245;
        if (inputLen % 245 != 0) {
            blocksCount += 1;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(256 * (blocksCount));
        try {
            if (null == keyStore) {
                return null;
            }
            // The public key comes from the certificate stored under the alias, so encrypting
            // needs no access to the private key.
            Certificate entry = keyStore.getCertificate("tmfKM");
            if (null == entry) {
                return null;
            }
            PublicKey publicKey = entry.getPublicKey();

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            // Each block is padded with PKCS#1 v1.5, whose 11 bytes of overhead leave 245 data
            // bytes per 256-byte RSA block. The last block takes whatever remains, such as 10
            // bytes in the 500-byte example.
            while (inputLen - inputOffset > 0) {
                int length = (inputLen - inputOffset) > 245
                        ? 245
                        : (inputLen - inputOffset);
                out.write(cipher.doFinal(data, inputOffset, length));
                inputOffset += 245;
            }
            Log.i("Ant", "publicKey data: " + Arrays.toString(publicKey.getEncoded()));
            return out.toByteArray();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only after a caught exception, so callers must treat null as failure.
        return null;
    }


    /**
     * 分块私钥解密，每块 256 字节
     */
    @Override
    public final byte[] decrypt(byte[] data) {
        int inputOffset = 0;
        int inputLen = data.length;
        int blocksCount = inputLen / 245;
        if (inputLen % 245 != 0) {
            blocksCount += 1;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(245 * blocksCount);

        try {
            if (null == keyStore) {
                return null;
            }
            // Fetches the private key for the alias with no password; a missing entry returns
            // null.
            PrivateKey privateKey = (PrivateKey) keyStore.getKey("tmfKM", null);
            if (null == privateKey) {
                return null;
            }

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);

            while (inputLen - inputOffset > 0) {
                // Ciphertext is consumed in 256-byte blocks, one per block that encrypt produced.
                // 768 bytes therefore decrypt as three blocks back into 245 + 245 + 10 bytes.
                int length = (inputLen - inputOffset) > 256 ? 256 : (inputLen - inputOffset);
                out.write(cipher.doFinal(data, inputOffset, length));
                inputOffset += 256;

            }
            return out.toByteArray();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnrecoverableEntryException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }


}
