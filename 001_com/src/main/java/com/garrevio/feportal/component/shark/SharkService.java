package com.garrevio.feportal.component.shark;

import Protocol.MShark.CSRegist;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Process;
import android.provider.Settings;

import com.garrevio.feportal.R;
import com.tencent.tmf.cipher.api.RSACipher;
import com.tencent.tmf.cipher.api.XxTeaCipher;
import com.tencent.tmf.shark.api.IServiceFactory;
import com.tencent.tmf.shark.api.IShark;
import com.tencent.tmf.shark.api.ISharkCryptor;
import com.tencent.tmf.shark.api.ISharkOutlet;
import com.tencent.tmf.shark.api.ISharkThreadPool;
import com.tencent.tmf.shark.api.Shark;
import com.tencent.tmf.shark.api.SharkCommonConst;
import com.tencent.tmf.shark.api.SharkConfig;
import com.tencent.tmf.shark.api.SharkFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one gateway client. getSharkWithInit() builds and starts it on first use: the gateway
 * address comes from the setting gateway_url (res/values/gateway.xml; the system property
 * feportal.gateway.url overrides it), the session key is sealed with the gateway's RSA public key
 * below, payloads are XXTEA-encrypted and vid tickets are on. The TCP channel is built only when
 * the setting gateway_tcp (property feportal.gateway.tcp) names a "host:port".
 * Shark.setAppContext must have run before (the application does it first).
 */
public final class SharkService {

    /** Public half of the gateway key pair made for this app (RSA 2048, X.509, Base64). */
    static final String GATEWAY_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApJuZ0GwNEUI295pZVUnrg7BOWGp4SFsqFN2ySPNSJOWVQ2mgb1Xx5v3EiezrBGppoqHWWkPzSN2k3HfTttkvN7QGC6irPhRJLZEnZTpoTWxJGtiMIxfRmX0iB+2lzmJ1AZouNbWk0VAHd2oEaTths7IFydf2VhD0ozcwsuaffrzDjcfjUdxEV+kQpcjyyqFAfSzPFPiV6rJqAeIsemPyHxx4pYy50ESAN5PwU+A6WoVFMWl5YJbT21QlJ4iI50ob6O8C171EnShn4Bk8lQ/gdpoYjTkrIHvhYkUuSRKIgannbpyad7mwjNSbNO3bWg5k2JpagdZRiuXxie/YluQZ+wIDAQAB";
    static final String GATEWAY_PUBLIC_KEY_ID = "feportal-gw-1";
    static final int PRODUCT_ID = 10001;
    static final String CUSTOM_ID = "feportal";

    private static volatile IShark shark;

    private SharkService() {
    }

    public static IShark getSharkWithInit() {
        if (shark == null) {
            synchronized (SharkService.class) {
                if (shark == null) {
                    Context context = Shark.getAppContext();
                    if (context == null) {
                        throw new IllegalStateException("Shark.setAppContext() has not run");
                    }
                    String tcp = setting(context, "feportal.gateway.tcp", R.string.gateway_tcp);
                    GatewayConfig config = new GatewayConfig(setting(context, "feportal.gateway.url", R.string.gateway_url), tcp);
                    Outlet outlet = new Outlet(context, config);
                    SharkFactory.Builder builder = new SharkFactory.Builder(context, outlet, new ServiceFactory());
                    builder.withTcpChannel = tcp.length() > 0;
                    IShark created = builder.build();
                    created.start(false);
                    shark = created;
                }
            }
        }
        return shark;
    }

    /** A setting: the system property when set, else the app resource. */
    public static String setting(Context context, String property, int resId) {
        String value = System.getProperty(property);
        return value != null && value.length() > 0 ? value : context.getString(resId);
    }

    static final class GatewayConfig extends SharkConfig {
        private final String url;
        private final String tcp;

        /** url: the HTTP channel's address; tcp: "host:port" of the TCP channel, or "" for none. */
        GatewayConfig(String url, String tcp) {
            this.url = url;
            this.tcp = tcp;
        }

        @Override
        public List<String> getHttpUrls(int serverType, int processType) {
            return new ArrayList<String>(Collections.singletonList(url));
        }

        @Override
        public List<String> getTcpDomainPorts(int serverType, int processType) {
            return tcp.length() > 0 ? new ArrayList<String>(Collections.singletonList(tcp)) : new ArrayList<String>();
        }

        @Override
        public int getProductId() {
            return PRODUCT_ID;
        }

        @Override
        public String getCustomId() {
            return CUSTOM_ID;
        }

        @Override
        public String getPublicKey(int serverType) {
            return GATEWAY_PUBLIC_KEY;
        }

        @Override
        public String getPublicKeyId(int serverType) {
            return GATEWAY_PUBLIC_KEY_ID;
        }

        @Override
        public int getIPStackPreference() {
            return SharkCommonConst.IPSTACK_IPV4_ONLY;
        }

        @Override
        public int getSymmetricAlgorithm() {
            return SharkCommonConst.SYMMETRIC_ALGORITHM_XXTEA;
        }

        @Override
        public int getASymmetricAlgorithm() {
            return SharkCommonConst.ASYMMETRIC_ALGORITHM_RSA;
        }
    }

    static final class Outlet extends ISharkOutlet {
        private final Context context;

        /** Stored state goes to the prefs "sk_<package>" of the release server (type 0). */
        Outlet(Context context, SharkConfig config) {
            super(context.getPackageName(), config, SharkCommonConst.SERVER_TYPE_RELEASE);
            this.context = context;
        }

        @Override
        public String onGetVersionName() {
            PackageInfo info = packageInfo();
            return info != null && info.versionName != null ? info.versionName : "";
        }

        @Override
        public String onGetChannel() {
            return "default";
        }

        @Override
        public int onGetBuildNo() {
            PackageInfo info = packageInfo();
            return info != null ? info.versionCode : 0;
        }

        @Override
        public CSRegist onGetRealInfoOfGuid() {
            CSRegist regist = new CSRegist();
            regist.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            regist.model = Build.MODEL;
            regist.brand = Build.BRAND;
            regist.sdkVersion = Build.VERSION.SDK_INT;
            regist.version = onGetVersionName();
            regist.channel = onGetChannel();
            regist.buildNo = onGetBuildNo();
            regist.productId = PRODUCT_ID;
            regist.customId = CUSTOM_ID;
            return regist;
        }

        private PackageInfo packageInfo() {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (Exception e) {
                return null;
            }
        }
    }

    static final class ServiceFactory implements IServiceFactory {
        private final ISharkThreadPool threadPool = new ThreadPool();
        private final ISharkCryptor cryptor = new Cryptor();

        @Override
        public ISharkCryptor getSharkCryptor() {
            return cryptor;
        }

        @Override
        public ISharkThreadPool getSharkThreadPool() {
            return threadPool;
        }
    }

    /** XXTEA for payloads (16-byte session key), RSA/PKCS#1 for sealing the session key. */
    static final class Cryptor implements ISharkCryptor {
        @Override
        public byte[] encrypt(byte[] source, byte[] key) {
            return XxTeaCipher.encryptV2(source, key);
        }

        @Override
        public byte[] decrypt(byte[] source, byte[] key) {
            return XxTeaCipher.decryptV2(source, key);
        }

        @Override
        public byte[] asymmetricEncrypt(byte[] content, byte[] publicKey) {
            return RSACipher.encryptByPublicKey(publicKey, content);
        }

        @Override
        public byte[] asymmetricDecrypt(byte[] encrypted, byte[] privateKey) {
            return RSACipher.decryptByPrivateKey(privateKey, encrypted);
        }
    }

    static final class ThreadPool implements ISharkThreadPool {
        private final ExecutorService tasks = Executors.newCachedThreadPool();
        private final ExecutorService urgent = Executors.newCachedThreadPool();

        @Override
        public void addTask(Runnable task, String threadName) {
            tasks.execute(task);
        }

        @Override
        public void addUrgentTask(Runnable task, String threadName) {
            urgent.execute(task);
        }

        @Override
        public HandlerThread newFreeHandlerThread(String name, int priority) {
            return new HandlerThread(name, priority == -1 ? Process.THREAD_PRIORITY_DEFAULT : priority);
        }
    }
}
