/*
 * Sends a miniqb login statistics report and resends it after network changes while the last
 * attempt has failed. doLogin builds a CommStatData and stores it as the pending payload, then
 * posts work to RoutineDaemon. That work wraps the payload in an STStat via getStatProtocal,
 * encrypts it and sends it as a WUP request typed 0x10. The WUP callbacks set mLoginStatus to
 * success or failure. On failure, with a network present, a connectivity broadcast queues a
 * delayed resend of the same payload on a main-looper handler, and release reports the final
 * outcome and clears the shared state.
 */
package com.tencent.mtt.miniqb.basemodule.stat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.evlabex.tencent.common.http.Apn;
import com.evlabex.tencent.common.utils.DesUtils;
import com.tencent.mtt.miniqb.base.RoutineDaemon;
import com.tencent.mtt.miniqb.basemodule.MTT.CommStatData;
import com.tencent.mtt.miniqb.basemodule.MTT.PerformanceInfo;
import com.tencent.mtt.miniqb.basemodule.MTT.PerformanceStat;
import com.tencent.mtt.miniqb.basemodule.MTT.STPV;
import com.tencent.mtt.miniqb.basemodule.MTT.STStat;
import com.tencent.mtt.miniqb.basemodule.MTT.STTime;
import com.tencent.mtt.miniqb.basemodule.MTT.STTotal;
import com.tencent.mtt.miniqb.basemodule.MTT.UserBase;
import com.tencent.mtt.miniqb.basemodule.baseinfo.MiniqbContextHolder;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.basemodule.wup.IWUPRequestCallBack;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequest;
import com.tencent.mtt.miniqb.basemodule.wup.WUPResponse;
import com.tencent.mtt.miniqb.basemodule.wup.WUPTaskProxy;

import java.util.ArrayList;

/**
 * One instance is the WUP callback for its own requests and also the connectivity receiver it
 * registers on itself, so send, result and retry all meet here.
 */
public class MiniQbLoginManager extends BroadcastReceiver implements IWUPRequestCallBack {
    // 主功能对象
    private static MiniQbLoginManager sInstance = null;

    // 极速版登入接口的type号
    private static final byte WUP_REQ_TYPE_LOGIN = 0x10;

    // 调试
    private static final String TAG = "MiniQbLoginManager";

    // 当前正在进行登入流程
    private static final int STATUS_LOGINING = 1;
    // 当前状态为登入成功
    private static final int STATUS_LOGIN_SUCC = 2;
    // 当前状态为登入失败
    private static final int STATUS_LOGIN_FAIL = 3;

    // 网络变更时，尝试重新登入的消息号
    private static final int MSG_RETRY_LOGIN = 2017;
    // 当前登入状态
    private volatile int mLoginStatus = -1;
    // 登入的数据内容
    private CommStatData mPendingLoginData = null;
    // 当前运行的极速版版本名称
    private String mMiniqbVersionName = "";
    // 当前是否已经注册过网络变更接收器
    private boolean mHasRegisterNetworkReceiver = false;

    /**
     * Lazily creates the shared instance on the first call and returns that same object
     * afterwards.
     */
    public static MiniQbLoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new MiniQbLoginManager();
        }
        return sInstance;
    }

    /**
     * Private so callers go through getInstance; no receiver is registered until doLogin runs.
     */
    private MiniQbLoginManager() {
    }

    // 将信息构建成上报协议
    private STStat getStatProtocal(CommStatData data) {
        // Returns null for null input or when building throws, which doLoginInThread treats as a
        // failed preparation and sends nothing.
        STStat stStat = null;
        if(data == null) {
            return null;
        }
        try {
            stStat = new STStat();
            // The user block comes from the UserBase singleton, not from the login data.
            stStat.stUB = UserBase.getInstance();
            stStat.stTime = new STTime();
            stStat.stTotal = new ArrayList<STTotal>();
            // 因为是简化QB，所以将内部、外部入口PV信息置为空
            stStat.stInnerPv = new ArrayList<STPV>();
            stStat.stOuterPv = new ArrayList<STPV>();
            stStat.vEntryPv = null;
            // 业务自解释字段
            stStat.sProtocol = "";
            // 三方业务自定义字段
            stStat.vThirdUse = new ArrayList<>();
            // 性能统计信息
            ArrayList<PerformanceInfo> vPerformanceInfo = new ArrayList<PerformanceInfo>();
            for (int i = 0; i < vPerformanceInfo.size(); i++) {
                vPerformanceInfo.get(i).stat();
            }
            stStat.vPerformanceInfo = vPerformanceInfo;
            // 性能细化统计
            stStat.vPerformanceStat = new ArrayList<PerformanceStat>();
            // 包的序列号，当前包的序列号
            stStat.iPacketNum = 1;
            // The stat is rebuilt on every attempt, so a retry carries a fresh packet time but the
            // same payload.
            stStat.sPacketTime = Long.toString(System.currentTimeMillis());
            // 上报重试次数
            stStat.iRetryCount = 0;
            // The login data travels only inside vSTCommonAppInfo, converted by toCommonAppInfo;
            // the other lists go out empty.
            stStat.vSTCommonAppInfo = new ArrayList<>();
            // 极速版分析汇报
            stStat.vSTCommonAppInfo.add(data.toCommonAppInfo());
            stStat.sAdrID = "";
            stStat.sQIMEI = "";
            // Passes true and the version name saved by the latest doLogin, so a retry uses
            // whatever version was stored last.
            stStat.setForSimpleQB(true, mMiniqbVersionName);
        } catch (Exception e) {
            // Any failure while building gives null rather than a partly filled stat.
            stStat = null;
            e.printStackTrace();
        }

        return stStat;
    }

    /*
     * 参数说明:
     * 1. itemId: 上报的渠道的id
     * 2. urlStyle: miniqb跳转的入口URL
     */
    public void doLogin(final String itemId, String urlStyle, final String miniqbVersion) {
        // 构造数据上报数据结构
        final CommStatData data = new CommStatData();
        // sAppKey selects the login event key, and the entry id and URL go in as data fields.
        data.sAppKey = BeaconConst.MINIQB_LOGIN;
        // A null or empty URL is stored as an empty string, so the entry_url field is always
        // present.
        if (TextUtils.isEmpty(urlStyle)) {
            urlStyle = "";
        }
        // 上报保存数据
        data.addDataString("entry", new String(itemId));
        data.addDataString("entry_url", urlStyle);
        // Kept for network-change retries; a later doLogin replaces it and release clears it.
        mPendingLoginData = data;
        mMiniqbVersionName = miniqbVersion;

        LogUtils.d(TAG, "doLogin: STEP1: login CommStatData = " + data.toHashMap());

        // Counted before the background work starts, so every call is recorded even if building or
        // sending later fails.
        TBSStatManager.getInstance().userBehaviorStatistics("BONML001");

        // Building, encrypting and sending run on RoutineDaemon, so doLogin returns before
        // anything is sent.
        RoutineDaemon.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // 此处打印点
                if (doLoginInThread(data)) {
                    // The status becomes logining only when the send was accepted. A failed
                    // preparation leaves the previous status as it was, and onNetworkChanged
                    // resends only when that status is a failure.
                    mLoginStatus = STATUS_LOGINING;
                    LogUtils.d(TAG, "doLogin: all works has been done, wait repsonse");
                } else {
                    LogUtils.d(TAG, "doLogin: prepare login request fail!!!");
                }
            }
        });

        // 注册网络变更接收器, 以便进行断点续报
        registerNetworkChangeReceiver();
    }

    /**
     * Shared by the first attempt and by retries. Returns true only when the request was built and
     * encrypted and WUPTaskProxy.send returned true.
     */
    private boolean doLoginInThread(CommStatData data) {
        boolean retval = false;
        // Counted on every attempt, retries included.
        TBSStatManager.getInstance().userBehaviorStatistics("BONML006");

        STStat statReq = getStatProtocal(data);

        LogUtils.d(TAG, "doLogin: STEP2: get STStat is null? " + (statReq == null));


        if(statReq == null) {
            LogUtils.d(TAG, "doLogin: STStat is null");
        } else {
            // 加密并打包上报数据
            WUPRequest request = new WUPRequest("stat", "stat", this);
            // The type set here is what both callbacks check to recognise this request as the
            // login.
            request.setEmergencyTag(true);
            request.setType(WUP_REQ_TYPE_LOGIN);

            try {
                // 上报数据的DES密钥
                byte KEY[] = {0, 0, 0, 0, 0, 0, 0, 0};
                // The serialized STStat is encrypted with DesUtils.DesEncrypt and sent as the
                // single "crypt" parameter.
                request.put("crypt", DesUtils.DesEncrypt(KEY, statReq.toByteArray(), 1));
                LogUtils.d(TAG, "doLogin: STEP3: encrypt data success");
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.d(TAG, "doLogin: encrypt data faile, error = " + e.getMessage());
                // An encryption error returns false, so the caller only logs a failed preparation
                // and leaves the status alone.
                return retval;
            }

            // This reports only whether the request was handed over; the server outcome arrives
            // later through the callbacks.
            retval = WUPTaskProxy.send(request);

            LogUtils.d(TAG, "doLogin: STEP4: send WUP Request, result=" + request);
        }
        return retval;
    }

    // 添加网络监听
    private synchronized void registerNetworkChangeReceiver() {
        // Synchronized and guarded by the flag, so repeated doLogin calls register the receiver at
        // most once until release.
        try {
            // 如果还没有注册网络监听
            if (!mHasRegisterNetworkReceiver) {
                final IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                // If this throws, the catch keeps the flag false, so the next doLogin tries to
                // register again.
                MiniqbContextHolder.getContext().registerReceiver(this, filter);
                mHasRegisterNetworkReceiver = true;
                LogUtils.d(TAG, "addBroadcastObserver success");
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 登入管理器销毁
     */
    public synchronized void release() {
        // 根据最终登入情况切算
        if (mLoginStatus == STATUS_LOGIN_SUCC) {
            // The final outcome is counted once per release; a status of logining or -1 reports
            // nothing.
            TBSStatManager.getInstance().userBehaviorStatistics("BONML003");
        } else if (mLoginStatus == STATUS_LOGIN_FAIL) {
            TBSStatManager.getInstance().userBehaviorStatistics("BONML002");
        }
        // 此处打印点
        LogUtils.d(TAG, "login manager release, final result = " + mLoginStatus);

        // 注销
        try {
            if (mHasRegisterNetworkReceiver) {
                // Unregistering only when the flag is set avoids the exception Android raises for
                // a receiver that was never registered.
                MiniqbContextHolder.getContext().unregisterReceiver(this);
                mHasRegisterNetworkReceiver = false;
                // 此处打印点
                LogUtils.d(TAG, "unregisterReceiver success");
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // With status and payload reset, a later broadcast finds no failed login and nothing to
        // resend.
        mLoginStatus = -1;
        mPendingLoginData = null;

        // Drops a retry that is still queued, so it does not fire after release.
        mLoginDelayHanlder.removeMessages(MSG_RETRY_LOGIN);

        // 此处打印点
        LogUtils.d(TAG, "loginManager release succ");
    }

    /**
     * The type check ignores any request not typed 0x10.
     */
    @Override
    public void onWUPTaskSuccess(WUPRequest request, WUPResponse response) {
        // 非登入协议
        if (request == null || request.getType() != WUP_REQ_TYPE_LOGIN) {
            LogUtils.d(TAG, "doLogin: wup task success, but this is not my login");

            return;
        }

        // 登入成功
        if (response != null && response.getReturnCode().intValue() == 0) {
            mLoginStatus = STATUS_LOGIN_SUCC;
            TBSStatManager.getInstance().userBehaviorStatistics("BONML004");
            LogUtils.d(TAG, "doLogin: login success!!" + response.getReturnCode());
        } else {
            mLoginStatus = STATUS_LOGIN_FAIL;
            LogUtils.d(TAG, "doLogin: login wup task succ, but return code Not 0, fail!!, return=" + (response != null ? response.getReturnCode() : null));
        }
    }

    @Override
    public void onWUPTaskFail(WUPRequest request) {
        if (request == null || request.getType() != WUP_REQ_TYPE_LOGIN) {
            LogUtils.d(TAG, "doLogin: wup task FAIL, but this is not my login");

            return;
        }
        // A transport failure marks the login failed, which enables the retry path in
        // onNetworkChanged.
        mLoginStatus = STATUS_LOGIN_FAIL;
        TBSStatManager.getInstance().userBehaviorStatistics("BONML005");
        LogUtils.d(TAG, "doLogin: login fail!!");
    }

    //网络切换，尝试重新登入
    @Override
    public void onReceive( Context context, Intent intent ) {
        // Ignores null intents and any action other than a connectivity change.
        if( intent == null )
            return;

        String ation = intent.getAction();
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(ation)) {
            return;
        }

        // 此处打印点
        LogUtils.d(TAG, "onReceive network changed");

        // The status check and scheduling move off the broadcast thread onto RoutineDaemon.
        RoutineDaemon.getInstance().post(new Runnable() {
            @Override
            public void run() {
                onNetworkChanged();
            }
        });
    }

    private void onNetworkChanged() {
        // Retries only after a recorded failure while Apn reports a network. Broadcasts during a
        // login in progress, after success or with no network do nothing.
        if(mLoginStatus != STATUS_LOGIN_FAIL || !Apn.isNetworkAvailable()) {
            LogUtils.d(TAG, "onNetworkChanged: but retry condition not satisfied");
            return;
        }
        // Removing the queued retry first merges bursts of broadcasts into one. For example,
        // qualifying broadcasts at 0 ms and 1000 ms give a single retry at 4000 ms.
        mLoginDelayHanlder.removeMessages(MSG_RETRY_LOGIN);
        // 延时一段时间后重新登入
        mLoginDelayHanlder.sendEmptyMessageDelayed(MSG_RETRY_LOGIN, 3000);
        LogUtils.d(TAG, "onNetworkChanged: prepare retry msg finished");
    }

    /**
     * Bound to the main looper, which only times the delay; the resend itself is posted back to
     * RoutineDaemon.
     */
    private Handler mLoginDelayHanlder = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RETRY_LOGIN) {
                LogUtils.d(TAG, "doLogin: retry login");
                RoutineDaemon.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // 此处打印点
                        if (mPendingLoginData != null && doLoginInThread(mPendingLoginData)) {
                            mLoginStatus = STATUS_LOGINING;
                            LogUtils.d(TAG, "retry login : all works has been done, wait repsonse");
                        } else {
                            LogUtils.d(TAG, "retry login : prepare login request fail!!!");
                        }
                    }
                });
                return;
            }
        }
    };
}
