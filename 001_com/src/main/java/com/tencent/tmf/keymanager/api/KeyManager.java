/*
 * Stores keys in the private preferences file "TMFKMSP", one entry per key name. Each value is the
 * key padded to a multiple of 16 bytes, encrypted by a ByteCipher chosen once in the constructor,
 * and saved as Base64 text. createKey fills keyBit bytes from SecureRandom and passes them to
 * saveKey. getKey reverses the chain: read, Base64-decode, decrypt, then strip the padding. All
 * instance methods synchronize on the single instance, which owns the shared preferences editor. A
 * name can be saved only while it has no stored value, so replacing a key needs deleteKey first.
 */
package com.tencent.tmf.keymanager.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import shark.ByteCipher;
import shark.PatchOptions;
import shark.RsaKeyStoreCipher;
import shark.WhiteBoxCipher;

public class KeyManager implements IKeyManager {

    private static final String TAG = "KeyManager";

    /**
     * volatile is what lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile KeyManager INSTANCE;
    private Context mContext;
    private SharedPreferences mSP;
    private SharedPreferences.Editor mEditor;
    /**
     * Every getInstance call writes this flag, but only the constructor reads it. So only the
     * value passed when the instance is first built affects which cipher is chosen.
     */
    private static boolean sAllWhiteBox = false;
    //if Build.VERSION.SDK_INT >= 18, this is a RsaKeyStoreCipher object;
    //if Build.VERSION.SDK_INT < 18 or force use white box, this represents a WhiteBoxCipher object;
    //if initialization failed, this should be null.
    private ByteCipher mIKeyManagerImpl;

    /**
     * 初始化KeyManager，指定一个Context
     */
    private KeyManager(final Context context) {
        // The application context is kept rather than the caller's context, because the instance
        // lives for the whole process.
        this.mContext = context.getApplicationContext();
        try {
            // Below API 18 (JELLY_BEAN_MR2), when white box is forced, or when the system has no
            // AndroidKeyStore, the white-box cipher is used. If creating the cipher throws,
            // mIKeyManagerImpl stays null, and getKey then returns null and saveKey returns false.
            if (sAllWhiteBox || Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2
                    || Security.getProvider("AndroidKeyStore") == null) {
                mIKeyManagerImpl = WhiteBoxCipher.getInstance(mContext);
            } else {
                mIKeyManagerImpl = RsaKeyStoreCipher.getInstance(mContext);
            }
        } catch (Throwable t) {
            Log.e(TAG, "KeyManager exception: ", t);
            t.printStackTrace();
        }
        // Preferences are opened even when cipher creation failed. deleteKey then still works,
        // while getKey and saveKey fail.
        mSP = this.mContext.getSharedPreferences("TMFKMSP", Context.MODE_PRIVATE);
        mEditor = mSP.edit();
    }

    /**
     * 获取KeyManager实例
     */
    public static KeyManager getInstance(final Context context) {
        return getInstance(context, false);
    }

    /**
     * 获取KeyManager实例
     * @param forceAllWhiteBox 所有key都是白盒，不使用系统自带密钥库（仅针对第一次调用生效）
     */
    public static KeyManager getInstance(final Context context, boolean forceAllWhiteBox) {
        sAllWhiteBox = forceAllWhiteBox;
        // After the first construction, later calls return the same instance and ignore their
        // context and flag.
        if (null == INSTANCE) {
            synchronized (KeyManager.class) {
                if (null == INSTANCE) {
                    INSTANCE = new KeyManager(context);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public synchronized boolean createKey(final String keyName, KeyType keyTypeInShark) {
        // The enum value is a byte count: AES128 gives 16 bytes, THDES and AES192 give 24, SM2 and
        // AES256 give 32.
        return createKey(keyName, keyTypeInShark.getValue());
    }

    @Override
    public synchronized boolean createKey(final String keyName, int keyBit) {
        boolean result = false;
        try {
            PatchOptions.Builder builder = new PatchOptions.Builder();
            builder.digits = true;
            builder.lowercase = true;
            builder.uppercase = true;
            PatchOptions options = new PatchOptions(builder);
            StringBuilder tempOTP = null;
            byte[] keyBytes = null;
            // When keyBit is zero or negative, no bytes are drawn and an empty array reaches
            // saveKey. Its padding step returns null for that, so createKey returns false.
            if (keyBit > 0) {
                tempOTP = new StringBuilder(keyBit);
                final Random randomGnerator = new SecureRandom();
                List<String> salts = new ArrayList<>(4);
                if (options.lowercase) {
                    salts.add("abcdefghijklmnopqrstuvwxyz");
                }
                if (options.uppercase) {
                    salts.add("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
                }
                if (options.digits) {
                    salts.add("0123456789");
                }
                if (options.special) {
                    salts.add("!@#$%&*()_+-=[]|,./?><");
                }
                // The key bytes are drawn directly from the secure random generator over the full
                // byte range.
                keyBytes = new byte[keyBit];
                randomGnerator.nextBytes(keyBytes);
            }
            // The key has exactly keyBit bytes. For AES256, 32 bytes are padded to 48 and then
            // encrypted.
            result = saveKey(keyName, keyBytes != null ? keyBytes
                    : (tempOTP == null ? "" : new String(tempOTP)).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public synchronized byte[] getKey(final String keyName) {

        // Without a cipher, nothing stored can be read, so null is returned for every name.
        if (null == mIKeyManagerImpl) {
            return null;
        }
        String base64Key = mSP.getString(keyName, null);
        byte[] key = null;
        // For a missing or empty stored value, key stays null and pKCS5PaddingDecrypt returns null
        // for it, so unknown names also yield null.
        if (!TextUtils.isEmpty(base64Key)) {
            key = mIKeyManagerImpl.decrypt(Base64.decode(base64Key, Base64.DEFAULT));
        }
        return pKCS5PaddingDecrypt(key);
    }


    @Override
    public synchronized boolean saveKey(final String keyName, final byte[] keyValue) {
        boolean result = false;

        // Padding comes first, so a null or empty keyValue is rejected before any encryption or
        // storage. For example, 20 bytes become 32, with the last 12 bytes each equal to 12.
        byte[] paddKey = pKCS5PaddingEncrypt(keyValue, 16);

        if (paddKey == null) {
            return false;
        }
        if (null == mIKeyManagerImpl) {
            return false;
        }

        byte[] encryptedKey = mIKeyManagerImpl.encrypt(paddKey);
        if (encryptedKey == null) {
            return false;
        }


        String base64Key = Base64.encodeToString(encryptedKey, Base64.DEFAULT);
        // Any non-empty existing value under keyName makes the save fail, so saveKey never
        // overwrites. The encryption above has already run by this point.
        if (TextUtils.isEmpty(base64Key) || !TextUtils.isEmpty(mSP.getString(keyName, ""))) {
            return false;
        }
        mEditor.putString(keyName, base64Key);
        // commit writes synchronously, but its boolean result is not used; true is returned once
        // the value has been put.
        mEditor.commit();
        result = true;
        return result;
    }

    @Override
    public synchronized boolean deleteKey(final String keyName) {
        mEditor.remove(keyName);
        mEditor.commit();
        // Success is judged by reading back an empty value, so deleting a name that was never
        // stored also returns true.
        return TextUtils.isEmpty(mSP.getString(keyName, ""));
    }

    /**
     * PKCS5填充
     */
    public synchronized static byte[] pKCS5PaddingEncrypt(byte[] data, int blockSize) {
        if (null == data || data.length == 0) {
            return null;
        }
        // Between 1 and blockSize bytes are always added. With blockSize 16, 5 bytes get 11 bytes
        // of value 11 (total 16). An exact 16 bytes gets a full extra block of sixteen 16s (total
        // 32).
        int num = data.length % blockSize;
        int addNum = blockSize - num;

        byte[] paddedData = new byte[data.length + addNum];
        for(int i = 0; i < paddedData.length; i++){
            if(i < data.length){
                paddedData[i] = data[i];
            }else{
                paddedData[i] = (byte) addNum;
            }
        }

        return paddedData;
    }


    /**
     * 去除PKCS5填充
     */
    public synchronized static byte[] pKCS5PaddingDecrypt(byte[] data) {
        if (data == null || data.length == 0){
            return null;
        }
        // Padding is accepted only when the last two bytes are equal or the last byte is 1;
        // otherwise null is returned. Example: a 48-byte value ending in sixteen bytes of 16
        // passes and yields its first 32 bytes.
        byte paddingNumber = data[data.length-1];
        byte previousNumber = data[data.length-2];
        byte[] unPaddedData = null;
        if( paddingNumber == previousNumber || paddingNumber == (byte)0x01 ){

            unPaddedData = new byte[data.length - paddingNumber];

            for(int i = 0; i < data.length - paddingNumber; i++){
                unPaddedData[i] = data[i];
            }
        }

        return unPaddedData;
    }
}
