/*
 * Takes over start-up for the host application as its hot-patch delegate. In every process it
 * records the base context early and registers a lifecycle callback that tracks foreground and
 * background state. Only in the main process does it then run a fixed chain of SDK set-up steps.
 * The shark instance fetched in initShark is kept in a field and handed to the profile, push,
 * colour log, web offline and hot-patch set-up, so initShark must run before those steps. The
 * final step unpacks bundled offline web packages from assets and asks for updates.
 */
package com.garrevio.feportal;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.garrevio.feportal.component.download.DaoManager;
import com.garrevio.feportal.component.download.FeDownloadUtil;
import com.garrevio.feportal.component.performance.api.TMFPerformanceConstants;
import com.garrevio.feportal.component.performance.api.TMFPerformanceService;
import com.garrevio.feportal.component.push.OpenUrlForPushImpl;
import com.garrevio.feportal.component.push.PushRcvService;
import com.garrevio.feportal.component.shark.SharkService;
import com.garrevio.feportal.component.startuptrace.Reporter;
import com.garrevio.feportal.component.weboffline.MyBsPatch;
import com.garrevio.feportal.component.weboffline.MyNetworkChannel;
import com.garrevio.feportal.component.weboffline.MyReporter;
import com.garrevio.feportal.component.weboffline.MyUpdateInfoPusher;
import com.garrevio.feportal.tools.UIContextHolder;
import com.garrevio.feportal.util.BackgroundManager;
import com.garrevio.feportal.util.LocationService;
import com.garrevio.feportal.util.SystemUtil;
import com.garrevio.feportal.util.UserInfoUtil;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.tmf.base.api.TMFBase;
import com.tencent.tmf.base.api.TMFBaseConfig;
import com.tencent.tmf.cipher.api.TMFCipher;
import com.tencent.tmf.colorlog.api.ColorLogConfig;
import com.tencent.tmf.colorlog.api.ColorLogger;
import com.tencent.tmf.hotpatch.api.BaseHotpatchApplication;
import com.tencent.tmf.hotpatchsupport.api.HotpatchPushConfig;
import com.tencent.tmf.hotpatchsupport.api.HotpatchPushService;
import com.tencent.tmf.profile.api.ISetTagCallback;
import com.tencent.tmf.profile.api.ITagErrorListener;
import com.tencent.tmf.profile.api.ProfileManager;
import com.tencent.tmf.push.api.PushCenter;
import com.tencent.tmf.shark.api.IShark;
import com.tencent.tmf.shark.api.Shark;
import com.tencent.tmf.startuptrace.api.StartUpTrace;
import com.tencent.tmf.startuptrace.api.StartUpTraceConfig;
import com.tencent.tmf.startuptrace.api.TmfActivityLifecycleCallbacks;
import com.tencent.tmf.utils.ContextHolder;
import com.tencent.tmf.utils.LogUtils;
import com.tencent.tmf.weboffline.api.Callback;
import com.tencent.tmf.weboffline.api.DefaultUpdateInfoListener;
import com.tencent.tmf.weboffline.api.OfflineConfig;
import com.tencent.tmf.weboffline.api.OfflineManager;
import com.tencent.tmf.weboffline.api.SimpleCallback;
import com.tencent.tmf.webview.api.TMFWebConfig;
import com.tencent.tmf.webview.x5.TMFX5Core;

import java.util.List;
import java.util.UUID;

import shark.QMUIManager;

/**
 * Each constructor argument goes unchanged to the hot-patch base class. The wrapped host
 * Application is only read back later, through getApplication() in onCreate.
 */
public class TmfDelegaleApplication extends BaseHotpatchApplication {

    /**
     * This field and context stay null until onCreate fills them, so every helper that reads them
     * must run after that point.
     */
    private Application application;
    private Context context;
    /**
     * Null until initShark runs. The later init steps pass it on to their SDKs, so their order in
     * onCreate matters.
     */
    private IShark shark;

    /**
     * Static so other classes can read it without a reference to the delegate. It stays false
     * until the X5 init callback reports.
     */
    public static boolean x5CoreIsRunning;

    private BackgroundManager mBackgroundManager;

    public BackgroundManager getBackgroundManager() {
        return mBackgroundManager;
    }


    /**
     * Delay in milliseconds handed to BackgroundManager when onCreate builds it.
     */
    private static final long BACKGROUND_DELAY_MS = 1000L;

    public LocationService locationService;

    public TmfDelegaleApplication(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                                  long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime,
                applicationStartMillisTime, tinkerResultIntent);
    }


    @Override
    public void onCreate() {
        super.onCreate();

        application = getApplication();
        // Publishes this delegate so other code can reach members such as getBackgroundManager.
        UIContextHolder.delegateApplication = this;
        context = application.getApplicationContext();

        //初始化后台监听
        mBackgroundManager = new BackgroundManager(BACKGROUND_DELAY_MS);

        // Registered before the process check, so background tracking works in every process of
        // the app and not only the main one.
        application.registerActivityLifecycleCallbacks(mBackgroundManager);


        // The SDK chain runs only in the process whose name equals the package name. Other
        // processes get just the lifecycle tracking above.
        if (isMainProcess()) {
            init();

            initBase();
            initStartTrace();
            initShark();
            initPushAndProfile();
            initX5();
            initQMUI();
            initPerformanceService();
            initColorLog();
            initWebOffline();
            initHotPatch();
            // Runs last because it relies on OfflineManager having been set up in initWebOffline.
            loadOffline();

        }
    }


    @Override
    public void onAttachedBaseContext(Context base) {
        // Runs before anything else touches classes, so that classes from secondary dex files can
        // load. Both holders get the base context because the application context is not ready
        // yet.
        MultiDex.install(base);
        ContextHolder.sContext = base;
        UIContextHolder.sContext = base;
    }

    private boolean isMainProcess() {
        // When no running process matches this pid, the name comes back as "" and the check is
        // false, so the SDK chain is skipped.
        return context.getPackageName().equals(getCurrentProcessName());
    }

    /**
     * 获取当前进程名
     */
    private String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        // Stays "" when the system returns a null list or when no entry has this pid.
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = manager.getRunningAppProcesses();
        if (null != processInfoList) {
            for (ActivityManager.RunningAppProcessInfo process : processInfoList) {

                // The loop keeps scanning after a match, so if several entries matched, the last
                // one would win.
                if (null != process && process.pid == pid) {
                    processName = process.processName;
                }
            }
        }
        return processName;
    }

    void init() {
        /***
         * 初始化定位sdk，建议在Application中创建
         */
        SDKInitializer.initialize(application);
        /***
         * 设置定位坐标系
         */
        SDKInitializer.setCoordType(CoordType.BD09LL);
        locationService = new LocationService(application);
        ((TmfApplication) application).locationService = locationService;
        // the download list's storage, and the downloads of the last run back in the list
        DaoManager.getInstance().init(application);
        FeDownloadUtil.getInstance().recoveryData();
    }

    private void initBase() {
        TMFCipher.init(context);

        TMFBaseConfig config = new TMFBaseConfig.Builder()
                .debug(true)
                .build();

        TMFBase.init(context, config);

    }

    private void initStartTrace() {
        StartUpTrace.init(StartUpTraceConfig.builder()
                .setReporter(new Reporter())
                .build());

        //Activity启动入口处
        application.registerActivityLifecycleCallbacks(new TmfActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                 super.onActivityStarted(activity);
                 // Each activity start tries to open the shark TCP channel. Any exception is only
                 // printed, so an activity start is never aborted by it.
                 try {
                     SharkService.getSharkWithInit().startTcpChannel();
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
            }
        });
    }

    private void initShark() {
        // The app context is given to Shark before the instance is fetched.
        Shark.setAppContext(context);
        shark = SharkService.getSharkWithInit();
        SystemUtil.getVid();

    }

    private void initPushAndProfile() {

        // Profile set-up takes the shark instance and must come before setUserId and the tag calls
        // below.
        ProfileManager.init(application, shark);

        /**
         * 消息服务初始化，建议放在 oncreate()中
         */
        PushCenter.init(application, shark, new PushRcvService());
        //推送消息收到后自定义打开页面或者浏览器地址后处理
        PushCenter.setOpenUrlImpl(new OpenUrlForPushImpl());

        PushCenter.setAllowResolveInnerError(true);

        //设置userId
        if (!TextUtils.isEmpty(UserInfoUtil.getUserName())) {
            ProfileManager.setUserId(UserInfoUtil.getUserName());
        } else {
            ProfileManager.setUserId("");
        }

        //设置标签结果监听
        ProfileManager.setTagErrorListener(new ITagErrorListener() {
            @Override
            public void onError(List<TagResult> tagErrorDetails) {
                // A null or empty error list logs nothing. Otherwise each failed tag is logged
                // with its key, value and error code.
                if (null != tagErrorDetails && tagErrorDetails.size() > 0) {
                    for (TagResult tagError : tagErrorDetails) {
                        Log.i("TMF_Profile", "tagKey=" + tagError.mTagKey + ",tagValue=" + tagError.mTagValue + ",errorCode=" + tagError.mErrorCode);
                    }
                }
            }
        });

        //带回调设置标签
        final long currentTime = System.currentTimeMillis();
        ProfileManager.setTagWithCallback("tag2", "tag2_value1", new ISetTagCallback() {
            @Override
            public void onResult(int resultCode) {
                Log.i("TMF_Profile", "resultCode = " + resultCode + ",used time = " + (System.currentTimeMillis() - currentTime));
            }
        });

    }

    private void initX5() {


        TMFWebConfig.DEBUG = true;
        TMFX5Core.getInstance().init(application);
        // The result may arrive after onCreate returns. Until then x5CoreIsRunning keeps its
        // default of false.
        TMFX5Core.getInstance().onX5CoreInited((ValueCallback<Boolean>) isRunning -> { //判断X5 内核是否正在运行
            x5CoreIsRunning = isRunning;
        });

    }

    private void initQMUI() {
        QMUIManager.init(application);
    }

    private void initPerformanceService() {
        TMFPerformanceService.init(application, TMFPerformanceService.createPerformancePropertyBuilder()
                .setAppKey("YOUR_APP_KEY")
                .setAppVersion("1.0.1")
                .setSymbolId(UUID.randomUUID().toString())
                .setUserId("notLogin")
                .setKeyHost("http://qapm.example")
                .build());
        TMFPerformanceService.setProperty(105, TMFPerformanceConstants.LevelInfo);
        TMFPerformanceService.beginScene("SCENE_ALL", TMFPerformanceConstants.ModeStable);
    }

    private void initColorLog() {
        // Off until the server switches it on (cloud command 6383); 6380 uploads a day's log.
        ColorLogger.init(ColorLogConfig.builder(context).build(), shark);
    }

    private void initWebOffline() {
        // The offline SDK is given a reporter, a network channel built on the shark instance and a
        // patcher. Because the channel needs shark, initShark must already have run.
        OfflineManager.init(context, OfflineConfig.builder(new MyReporter(), new MyNetworkChannel(shark), new MyBsPatch())
                .fallbackEnable(true)
                .quickVerify(false)
                .publicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFXIruitVOAqzGJjTiDA0pLqeUcyhwEt8bag+ORq+H6RCsVmCUXSj8fuwfgL7CGgEbhG2S4vcBVlfaWz5EoJen5wfYR7UCjfw/cRF8XeOjd52kTFGguPNaI9DGrbXeNdAsc/9BanVWNfLXsgqmXOoeaDzTNKXZ6AQVpr3oxzrVXwIDAQAB")
                .isCheckUpdateOnLoadUrl(true)
                .build());

        /**
         * 注册消息push
         */
        OfflineManager.registerUpdateInfoPush(
                new MyUpdateInfoPusher(shark),
                new DefaultUpdateInfoListener(context, 2));
    }

    private void initHotPatch(){
        //是否有新版本APP检测接口
        HotpatchPushService.with(HotpatchPushConfig.builder(application).setIShark(shark).build());
    }

    private void loadOffline() {

        // Each business id in the list gets its own unpack call from assets.
        String[] bidListFromAssets = {"static", "LG", "HP","BA"};
        for (int i = 0; i < bidListFromAssets.length; i++) {
            // The anonymous callback can only read effectively final locals, so the loop index is
            // copied into finalI for the log message.
            final int finalI = i;
            OfflineManager.releaseBizFromAssets(getApplication(), bidListFromAssets[i], new SimpleCallback<Integer>() {
                @Override
                public void callback(Integer integer) {
                    // A result of 0 logs success. Any other value logs failure.
                    LogUtils.i("WebofflineUtils", "解压预置包" + bidListFromAssets[finalI] + "=>>>解压"
                            + (integer == 0 ? "成功" : "失败"));
                }
            });
        }
        OfflineManager offlineManager = new OfflineManager(application);
        // Called straight after the unpack calls, without waiting for their callbacks. Each update
        // result logs only its id.
        offlineManager.checkUpdateForAllBiz(getApplication(), new Callback() {
            @Override
            public void callback(String id, int type, int code) {
                Log.i("TAG", "callback: "+id);
            }
        },false);
    }

}
