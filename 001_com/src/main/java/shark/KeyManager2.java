/*
 * Manages the session key for one Shark session. getSecretPair2 creates a 16-character random key,
 * encrypts it with the configured public key into a serialized CSSecret, and caches that pair for
 * reuse. parseSCSecret2 joins a server-issued sessionId with a random key, stores the result,
 * saves it through the outlet and broadcasts it. Reads and updates of secretKey's fields and of
 * secretPair are done while holding lock. The constructor restores a key the outlet saved earlier.
 */
package shark;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.tencent.tmf.shark.api.JceStructUtil;
import com.tencent.tmf.shark.api.SecretKey;
import com.tencent.tmf.shark.api.Shark;
import com.tencent.tmf.shark.api.SharkConfig;

import java.io.UnsupportedEncodingException;

/**
 * 密钥管理类
 */
public final class KeyManager2 {
    // 账号/服务器
    SharkNetwork sharkSession;

    // 当前使用的对称加密密钥
    SecretKey secretKey;

    // 密钥同步锁
    final Object lock = new Object();
    /**
     * Pairs the random key with the serialized CSSecret bytes; once set, getSecretPair2 returns it
     * unchanged instead of creating a new key.
     */
    Pair<String, byte[]> secretPair;

    /**
     * secretKey is non-null after construction; when the outlet returns nothing, its fields keep
     * SecretKey's defaults.
     */
    public KeyManager2(Context context, SharkNetwork sharkSession) {
        // 加载账号/服务器
        this.sharkSession = sharkSession;

        // 加载对称加密随机密钥
        this.secretKey = new SecretKey();

        SecretKey tmp = this.sharkSession.outlet.onGetSecretKey(this.sharkSession.config.getSymmetricAlgorithm2());

        if (null != tmp) {
            synchronized (this.lock) {
                this.secretKey.symmetricAlgo = tmp.symmetricAlgo;
                this.secretKey.randomKey = tmp.randomKey;
                this.secretKey.sessionId = tmp.sessionId;
                Logger3.i("KeyManager", "[secret_key]load(), " + tmp);
            }
        } else {
            Logger3.i("KeyManager", "[secret_key]load(), no record!");
        }
    }

    // 拷贝一份副本，以防多线程读写冲突
    public SecretKey copySecretKey() {
        synchronized (this.lock) {
            return SecretKey.copy(this.secretKey);
        }
    }

    /**
     * Holding lock for the whole body means concurrent senders receive the same pair rather than
     * each generating a key. Throws SharkException for an SM2 key that is not 128 characters, an
     * empty encryption result or an empty CSSecret serialization.
     */
    public Pair<String, byte[]> getSecretPair2(SharkNetwork.SharkSend sharkSend) throws SharkException {
        // 没有秘钥则生成，有秘钥则复用;

        synchronized (this.lock) {
            if (null != secretPair) {
                if (null != sharkSend.secretKey) {
                    if( null == sharkSend.secretKey.randomKey) {
                        Logger3.i("KeyManager", "[shark_debug]getSecretPair(), sharkSend.secretKey.randomKey == null! sharkSeq: " + sharkSend.sharkSeq);
                    }
                    // On reuse, only randomKey of the caller's key is overwritten; its other
                    // fields are left as they were.
                    sharkSend.secretKey.randomKey = secretPair.first;
                }

                return secretPair;
            }

            int serverType = this.sharkSession.config.builder.serverType;
            SharkConfig sharkConfig = this.sharkSession.config.builder.sharkOutlet.onGetSharkConfig();
            int eAlgo = sharkConfig.getASymmetricAlgorithm();
            String publicKey = sharkConfig.getPublicKey(serverType);
            String publicKeyId = sharkConfig.getPublicKeyId(serverType);
            String randomKey = RandomUtil.randomString(16);
            byte[] enc = null;
            CSSecret csSecret = new CSSecret();

            // eAlgo: 0: RSA, 1: SM2
            csSecret.ver = 1;
            csSecret.eAlgo = eAlgo;
            csSecret.keyId = publicKeyId;
            try {
                // 随机生成的密钥转为字节，用公钥加密后发送给服务器
                byte[] rawData = ByteUtil.stringToBytes(randomKey);
                // eAlgo 0 reads the public key as Base64 after normalization; any other value is
                // hex-decoded, and the 128-character check applies only to 1.
                byte[] keyData = null;
                // RSA时才base64解码
                if (eAlgo == 0) {
                    // Base64解密;
                    keyData = Base64Util2.decode(CryptoUtil.normalizePublicKey(publicKey), 0);
                } else {
                    // 验证SM2密钥长度, 目前SM2密钥使用HEX字符串.
                    if (eAlgo == 1 && (null == publicKey || publicKey.length() != 128)) {
                        throw new SharkException("SM2 public key must be 128 chars! actually: " + publicKey);
                    }
                    // 非RSA的公钥只作HEX解码
                    keyData = ByteUtil.hexToBytes(publicKey);
                }

                enc = CryptoUtil.asymmetricEncrypt(rawData, keyData, this.sharkSession.config.cryptor);
            } catch (UnsupportedEncodingException e) {
                Logger3.d("KeyManager", "[shark_e][secret_key]getSecretPair(), exception: " + e, e);
            }
            // enc is still null here if the encoding step threw, and the empty check below then
            // throws SharkException.
            csSecret.enc = enc;

            Logger3.i("KeyManager", "[secret_key][shark_cryptor_type]getSecretPair(), 公钥加密新生成的随机密钥：\n" + "randomKey\t\t\t: " + SecretKey.conv(randomKey) + "\n" + "csSecret.ver\t\t: " + csSecret.ver + "\n" + "csSecret.eAlgo\t\t: " + (eAlgo == 1 ? eAlgo + "=SM2" : (eAlgo == 0 ? eAlgo + "=RSA" : "" + eAlgo)) + "\n" + "csSecret.keyId\t\t: " + csSecret.keyId + "\n" + "csSecret.enc\t\t: " + ByteUtil.bytesToHex(csSecret.enc) + "\n" + "publicKey\t\t\t: " + publicKey);

            if (null == enc || enc.length == 0) {
                throw new SharkException("asymmetricEncrypt(), encrypted result is empty: " + enc);
            }

            // 返回随机密钥和CSSecret的jce数据
            byte[] secret = JceStructUtil.jceStructToUTF8ByteArray(csSecret);
            if (null == secret || secret.length == 0) {
                throw new SharkException("getSecret(), jce bytes of CSSecret is empty: " + secret);
            }

            // Re-entering the lock already held is allowed, because Java monitors are reentrant.
            synchronized (this.lock) {
                // 其它字段保持不变;
                this.secretKey.symmetricAlgo = this.sharkSession.config.getSymmetricAlgorithm2();
                this.secretKey.randomKey = randomKey;
                // Cleared because no session exists yet for the new random key; parseSCSecret2
                // sets one when the server answers.
                this.secretKey.sessionId = null;
            }

            // The send gets a copy taken after the update, carrying the new random key and a null
            // sessionId.
            sharkSend.secretKey = this.copySecretKey();

            this.secretPair = new Pair<>(randomKey, secret);
            return this.secretPair;
        }
    }

    /**
     * 解析服务器返回的SCSecret，得到会话Id对应的密钥
     */
    public SecretKey parseSCSecret2(byte[] body, SecretKey secretKeyForReq) {
        // A decode failure or an empty sessionId returns null and leaves the stored key unchanged.
        SCSecret scSecret = JceStructUtil.getJceStructInner(body, new SCSecret(), false);

        if (null == scSecret) {
            Logger3.e("KeyManager", "[shark_e][secret_key_k] parseSCSecret(), decode SCSecret from jce got null!");
            return null;
        }
        if (TextUtils.isEmpty(scSecret.sessionId)) {
            Logger3.e("KeyManager", "[shark_e][secret_key_k] parseSCSecret(), SCSecret.sessionId is empty: " + scSecret.sessionId);
            return null;
        }

        String randomKey = null;
        boolean isRandomKeyFoundFromReq = true;
        // The request's own random key takes priority, so the sessionId is paired with the key
        // that request actually sent; the cached pair is only a fallback.
        if ((null != secretKeyForReq) && (null != secretKeyForReq.randomKey)) {
            // 使用当次请求时的随机密钥，优先
            randomKey = secretKeyForReq.randomKey;
        } else {
            synchronized (this.lock) {
                // 起码要有secretPair
                if ((null == this.secretPair) || (null == this.secretPair.first)) {
                    Logger3.e("KeyManager", "[shark_e][secret_key_k] parseSCSecret(), cannot find randomKey for new sessionId: " + scSecret.sessionId);
                    return null;
                }
                randomKey = this.secretPair.first;
            }
            isRandomKeyFoundFromReq = false;
        }

        Logger3.i("KeyManager", "[secret_key_k] parseSCSecret(): \n" + "SCSecret.sessionId\t\t\t: " + scSecret.sessionId + "\n" + "SCSecret.expire_time\t\t: " + scSecret.expireTime + "\n" + "for randomKey\t\t\t\t: " + SecretKey.conv(randomKey) + "\n" + "isRandomKeyFoundFromReq\t: " + isRandomKeyFoundFromReq);

        SecretKey newSecretKey = new SecretKey();
        newSecretKey.symmetricAlgo = this.sharkSession.config.getSymmetricAlgorithm2();
        newSecretKey.randomKey = randomKey;
        newSecretKey.sessionId = scSecret.sessionId;

        // The shared key is updated under lock, while saving through the outlet and broadcasting
        // happen after the lock is released.
        synchronized (this.lock) {
            // 保留一份全局的
            this.secretKey.symmetricAlgo = newSecretKey.symmetricAlgo;
            this.secretKey.randomKey = newSecretKey.randomKey;
            this.secretKey.sessionId = newSecretKey.sessionId;
        }
        this.sharkSession.outlet.onSaveSecretKey(newSecretKey);
        // 广播通知密钥已获取
        Context appContext = Shark.getAppContext();
        String sharkPkg = this.sharkSession.config.builder.sharkPkg;
        try {
            // The action embeds the app's package name, and the intent is restricted to that
            // package. A failure is only logged, and the new key is returned regardless.
            String action = String.format("action.sk.got:%s", appContext.getPackageName());
            Intent intent = new Intent(action);
            intent.setPackage(appContext.getPackageName());
            intent.putExtra("k.s.p", sharkPkg);
            intent.putExtra("k.rc", 0);
            intent.putExtra("k.sc.a", newSecretKey.symmetricAlgo);
            intent.putExtra("k.sc.k", newSecretKey.randomKey);
            intent.putExtra("k.sc.s", newSecretKey.sessionId);
            appContext.sendBroadcast(intent, Shark.getPermissionString());
        } catch (Throwable e) {
            Logger3.d("KeyManager", "[shark_e][secret_key][shark_ipc]broadcastSecretKeyGot(): " + e, e);
        }
        return newSecretKey;
    }
}
