package com.tencent.tmf.cipher.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.util.Base64;

import com.tencent.tmf.keymanager.api.KeyManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TMFCipherTest {
    private static final byte[] TEXT = "密码 secret 1234567890 with some length!".getBytes();

    @Before
    public void forgetKeyManagerOfEarlierApplication() throws Exception {
        Field instance = KeyManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void eachAlgorithmRoundTripsThroughDefaultKeysAndFilesAndRsa() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TMFCipher.init(context);
        for (TMFCipher.AlgorithmType type : TMFCipher.AlgorithmType.values()) {
            byte[] key = TMFCipher.getDefaultKey(type);
            assertEquals(type.getValue(), key.length);
            assertArrayEquals(key, TMFCipher.getDefaultKey(type)); // stored, not made anew
            byte[] encrypted = TMFCipher.encrypt(TEXT, type);
            assertFalse(type.name(), Arrays.equals(TEXT, encrypted));
            assertArrayEquals(type.name(), TEXT, TMFCipher.decrypt(encrypted, type));
        }
        assertEquals(TMFCipher.AlgorithmType.SM4, TMFCipher.getsDefaultAlgorithmType());
        assertArrayEquals(TMFCipher.encrypt(TEXT, TMFCipher.AlgorithmType.SM4), TMFCipher.encrypt(TEXT));
        assertArrayEquals(TEXT, TMFCipher.decrypt(TMFCipher.encrypt(TEXT)));
        // the default keys live wrapped in the key manager's prefs
        String stored = context.getSharedPreferences("TMFKMSP", Context.MODE_PRIVATE).getString("TMFSM4Default", null);
        assertNotNull(stored);
        assertFalse(stored.contains(new String(TMFCipher.getDefaultKey(TMFCipher.AlgorithmType.SM4))));

        byte[] aesKey = "0123456789abcdef".getBytes();
        File plain = File.createTempFile("plain", ".txt");
        File sealed = File.createTempFile("sealed", ".bin");
        File opened = File.createTempFile("opened", ".txt");
        Files.write(plain.toPath(), TEXT);
        assertTrue(AESCipher.encryptFile(plain, sealed, aesKey));
        assertArrayEquals(AESCipher.encryptECB(aesKey, TEXT), Files.readAllBytes(sealed.toPath()));
        assertTrue(AESCipher.decryptFile(sealed, opened, aesKey));
        assertArrayEquals(TEXT, Files.readAllBytes(opened.toPath()));
        byte[] iv = "fedcba9876543210".getBytes();
        assertArrayEquals(TEXT, AESCipher.decryptCBC(aesKey, iv, AESCipher.encryptCBC(aesKey, iv, TEXT)));

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        byte[] longText = new byte[600];
        Arrays.fill(longText, (byte) 'x');
        byte[] rsa = RSACipher.encryptByPublicKey(pair.getPublic().getEncoded(), longText);
        assertEquals(3 * 256, rsa.length);
        assertArrayEquals(longText, RSACipher.decryptByPrivateKey(pair.getPrivate().getEncoded(), rsa));
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), 0);
        String privateKey = Base64.encodeToString(pair.getPrivate().getEncoded(), 0);
        assertArrayEquals(TEXT, RSACipher.decryptByPrivateKey(privateKey, RSACipher.encryptByPublicKey(publicKey, TEXT)));
        String signature = RSACipher.sign(TEXT, privateKey);
        assertTrue(RSACipher.verify(TEXT, Base64.decode(signature, 0), publicKey));
        assertFalse(RSACipher.verify(longText, Base64.decode(signature, 0), publicKey));
    }

    @Test
    public void wrongKeyLengthThrowsAndWrongKeyGivesNoPlainText() {
        TMFCipher.init(RuntimeEnvironment.getApplication());
        try {
            TMFCipher.encrypt(TEXT, TMFCipher.AlgorithmType.AES256, new byte[16]);
            fail();
        } catch (RuntimeException expected) {
            assertEquals("encrypt key is null or key length error", expected.getMessage());
        }
        try {
            TMFCipher.decrypt(TEXT, TMFCipher.AlgorithmType.XXTEA, null);
            fail();
        } catch (RuntimeException expected) {
            assertEquals("decrypt key is null or key length error", expected.getMessage());
        }
        byte[] key = new byte[16];
        byte[] otherKey = new byte[16];
        otherKey[0] = 1;
        for (TMFCipher.AlgorithmType type : new TMFCipher.AlgorithmType[]{TMFCipher.AlgorithmType.AES128,
                TMFCipher.AlgorithmType.SM4, TMFCipher.AlgorithmType.XXTEA}) {
            byte[] decrypted = TMFCipher.decrypt(TMFCipher.encrypt(TEXT, type, key), type, otherKey);
            assertFalse(type.name(), Arrays.equals(TEXT, decrypted));
        }
        // an XXTEA text whose length is not whole words is refused
        assertNull(TMFCipher.decrypt(new byte[10], TMFCipher.AlgorithmType.XXTEA, key));
    }
}
