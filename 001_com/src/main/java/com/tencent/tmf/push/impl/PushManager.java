/*
 * Sets up push delivery for the app. init stores the context and IShark in PushGlobals, creates
 * the conch service once and registers one listener for two command ids. It then registers with
 * the vendor SDK chosen by ManuCheckerImpl. initFirstActivity must run after init, because it
 * branches on the manuType that init stores; for type 1 it connects the HMS agent and asks for a
 * token. Conch pushes arrive in conchPushListener: command 6238 becomes a TMFPushMessage that is
 * reported, shown and passed to the app, and command 6362 hands its first parameter straight to
 * the app.
 */
package com.tencent.tmf.push.impl;

import Protocol.MConch.NewCommonConchArgs;
import Protocol.MMGR.PhaseResult;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.tencent.tmf.conch.api.ConchConfig;
import com.tencent.tmf.conch.api.ConchService;
import com.tencent.tmf.conch.api.IConchService;
import com.tencent.tmf.push.api.PushCenter;
import com.tencent.tmf.push.api.TMFPushMessage;
import com.tencent.tmf.push.impl.manu.XiaomiResultListener;
import com.tencent.tmf.shark.api.IShark;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

import shark.PushLog;
import shark.PushStatistics;
import shark.StatisticEvent;
import shark.XiaomiPush;

public class PushManager {
    /**
     * Application context set by init and used by readMetaData, the type 3 and 4 registration and
     * the default notification path.
     */
    private Context context;
    /**
     * Last activity passed to initFirstActivity, exposed through getActivity.
     */
    private Activity activity;
    private IConchService conchService;
    /**
     * Vendor type from ManuCheckerImpl, 0 until init runs, so initFirstActivity before init does
     * nothing.
     */
    private int manuType;

    public Activity getActivity() {
        return activity;
    }

    private PushManager() {
    }

    public static PushManager getInstance() {
        //调用内部holder
        return PushManagerHolder.instance;
    }

    static class PushManagerHolder {
        private static PushManager instance = new PushManager();
    }
    
    public void init(Application application, IShark shark) {
        context = application.getApplicationContext();

        PushGlobals.appContext = application.getApplicationContext();
        PushGlobals.shark = shark;
        // Built only on the first init; a repeated init keeps the existing service and its
        // original IShark but calls registerConchPush again with the same listener.
        if (conchService == null) {
            conchService = ConchService.with(ConchConfig.builder(context).setIShark(shark).build());
        }
        conchService.registerConchPush(6238, conchPushListener);
        conchService.registerConchPush(6362, conchPushListener);
        // Runs after context is assigned, because readMetaData and the vendor branches read that
        // field.
        registerManuPush(application);

    }
    
    private void registerManuPush(Application application) {
        // Type 5 matches no branch below, so such devices register with no vendor SDK.
        manuType = ManuCheckerImpl.getInstance().getManuType();
        if(manuType == 1) {
            //华为系统
            HMSAgent.init(application);
        }
        else if(manuType == 2) {
            //小米部分
            String appId = readMetaData(context, "com.xiaomi.push.appid", 6);
            // readMetaData drops the first 6 and 7 characters of these two values; a value no
            // longer than that comes back whole.
            String appKey = readMetaData(context, "com.xiaomi.push.appkey", 7);
            Log.i("TMF_PUSH", "MiPush AppId:" + appId + " and getAppKey:" + appKey);
            // Registration is skipped when either value is missing or empty, with no result
            // reported to the app.
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
                XiaomiPush.register(application, appId, appKey);
            }
        }
        else if(manuType == 3) {
            //OPPO部分
            try {
                // The outer try covers the whole type 3 path; anything that escapes the inner try
                // lands in the outer catch, which retries the register command.
                if (shark.PushClient.isSupportPush(context)) {
                    String oPushKey = readMetaData(context, "com.oppo.push.appkey", 0);
                    String oPushSecret = readMetaData(context, "com.oppo.push.appsecret", 0);
                    Log.i("TMF_PUSH", "OPushAppKey:" + oPushKey + " and OPushAppSecret set:" + !TextUtils.isEmpty(oPushSecret));
                    if (!TextUtils.isEmpty(oPushKey) && !TextUtils.isEmpty(oPushSecret)) {
                        shark.PushClient oppoPush = shark.PushClient.getInstance();
                        // The null check below throws into the inner catch, which reports -2 only
                        // if the shared client already holds a result listener.
                        Context appContext = context;
                        XiaomiResultListener resultListener = new XiaomiResultListener();
                        try {
                            if (appContext == null) {
                                throw new IllegalArgumentException("context is null !");
                            }
                            StatisticEvent registerEvent = new StatisticEvent(appContext.getPackageName(), "push_register", null);
                            LinkedList<StatisticEvent> events = new LinkedList<>();
                            events.add(registerEvent);
                            LinkedList<StatisticEvent> statisticEvents = new LinkedList<>();
                            statisticEvents.addAll(events);
                            PushLog.d("isSupportStatisticByMcs:" + PushStatistics.isSupportStatisticByMcs(appContext) + ",list size:" + statisticEvents.size());
                            // The register event is sent as statistics only when PushStatistics allows it.
                            // Registration goes ahead either way.
                            if (statisticEvents.size() > 0 && PushStatistics.isSupportStatisticByMcs(appContext)) {
                                PushStatistics.send(appContext, statisticEvents);
                            }
                            // Repeats the support check of the outer branch with appContext;
                            // failing it goes to the inner catch and skips sendCommand.
                            if (!shark.PushClient.isSupportPush(appContext)) {
                                throw new IllegalArgumentException("the phone is not support push!");
                            }
                            // Key, secret, context and listener are stored on the shared client
                            // before command 12289 is sent; this listener is the one the catch
                            // blocks later notify with -2.
                            oppoPush.appKey = oPushKey;
                            oppoPush.appSecret = oPushSecret;
                            oppoPush.mContext = appContext.getApplicationContext();
                            oppoPush.resultListener = resultListener;
                            oppoPush.sendCommand(12289, null);
                        } catch (Exception e) {
                            if (oppoPush.resultListener != null) {
                                oppoPush.resultListener.onRegisterResult(-2, (String) null);
                            }
                        }
                        // The returned instance is not kept.
                        PushNotifier.getInstance();
                    }
                } else {
                    Log.w("TMF_PUSH", "this phone is not support oppo push");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("TMF_PUSH", "crash when register oppo push:" + e.getMessage());
                //重试注册
                shark.PushClient oppoPush = shark.PushClient.getInstance();
                try {
                    oppoPush.checkInit();
                    oppoPush.sendCommand(12289, null);
                } catch (Exception e1) {
                    if (oppoPush.resultListener != null) {
                        oppoPush.resultListener.onRegisterResult(-2, (String) null);
                    }
                }
            }
        }
        else if(manuType == 4) {
            //vivo部分
            if (PushClient.getInstance(context).isSupport()) {
                PushClient.getInstance(context).initialize();

                PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
                    @Override
                    public void onStateChanged(int state) {
                        // State 0 is logged as success, but every state is forwarded to
                        // onRegisterResult with an empty second argument.
                        if (state != 0) {
                            Log.e("TMF_PUSH", "打开vivo push异常[" + state + "]");
                        } else {
                            Log.i("TMF_PUSH", "打开vivo push成功, token=" + PushClient.getInstance(context).getRegId());
                        }
                        PushCenter.getTMFPushServiceImpl().onRegisterResult(state, "");
                    }
                });
            } else {
                Log.w("TMF_PUSH", "this phone is not support vivo push");
            }
        }
    }
    
    public void initFirstActivity(final Activity activity) {
        this.activity = activity;

        // Both HMS calls are issued back to back, so getToken does not wait for onConnect; its
        // result code goes to onRegisterResult with an empty second argument.
        if(manuType == 1) {
            //华为部分
            HMSAgent.connect(activity, new ConnectHandler() {
                @Override
                public void onConnect(int rst) {
                    Log.d("TMF_PUSH", "HMS connect end:" + rst);
                }
            });

            // 获取token
            HMSAgent.Push.getToken(new GetTokenHandler() {
                @Override
                public void onResult(int rst) {
                    Log.d("TMF_PUSH", "HMS get token end:" + rst);

                    PushCenter.getTMFPushServiceImpl().onRegisterResult(rst, "");
                }
            });
        }
    }
    
    /**
     * Returns the named meta-data string with its first xStart characters removed, or unchanged
     * when it is xStart characters or shorter. For xStart 6, a 10-character value yields its last
     * 4 characters, while a 6-character value comes back whole. A value that is not a string gives
     * null, and any thrown error, such as a missing metaData bundle, is printed and also gives
     * null.
     */
    private String readMetaData(Context context, String name, int xStart) {
        String data = null;
        ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                data = appInfo.metaData.getString(name);
                if (data != null && data.length() > xStart) {
                    data = data.substring(xStart);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * One listener serves both registered command ids; after the null and revoke checks, any
     * Throwable while decoding or handling is caught and logged here.
     */
    private IConchService.IConchPushListener conchPushListener = new IConchService.IConchPushListener() {
        @Override
        public void onRecvPush(IConchService.ConchPushInfo conchPushInfo) {
            Log.d("TMF_PUSH", "onRecvPush");
            if (conchPushInfo == null || conchPushInfo.mConch == null) {
                Log.w("TMF_PUSH", "onRecvPush conchPushInfo == null");
                return;
            }
            // Returns before decoding, so nothing is reported to the conch service or
            // PushResultReporter for this command.
            if(conchPushInfo.mConch.cmdId == 1701) {
                //收到撤回推送不处理，因为不知道notifyId，没法取消通知栏
                Log.w("TMF_PUSH", "receive revoke conch, do nothing without notifyId, taskId=" + conchPushInfo.mTaskId);
                return;
            }
            try {
                // Parameters are read by position, so for 6238 fewer than four entries throws
                // before the notification is shown, and the error is only logged.
                NewCommonConchArgs newCommonConchArgs = ConchService.getJceStruct(conchPushInfo, new NewCommonConchArgs(), false);
                if (conchPushInfo.mConch.cmdId == 6238) {

                    PhaseResult phaseResult = new PhaseResult();
                    phaseResult.id = String.valueOf(conchPushInfo.mTaskId);
                    phaseResult.seqno = conchPushInfo.mTaskSeqno;
                    phaseResult.busiType = 23;
                    phaseResult.time = System.currentTimeMillis();
                    phaseResult.source = 1;

                    // Phase 1 marks arrival and is reported before the message is built or shown.
                    phaseResult.phase = 1;
                    PushResultReporter.getInstance().reportPhase(phaseResult);

                    TMFPushMessage tmfPushMessage = new TMFPushMessage();
                    //设置标题
                    tmfPushMessage.setTitle(newCommonConchArgs.newParam.get(0));
                    //设置内容
                    tmfPushMessage.setContent(newCommonConchArgs.newParam.get(1));
                    //设置json扩展
                    tmfPushMessage.setJsonExtra(newCommonConchArgs.newParam.get(3));

                    //mmgr上报部分
                    tmfPushMessage.setTid(conchPushInfo.mTaskId);
                    // Task id, sequence number and biz 23 travel inside the message, so the
                    // notification broadcasts can later report click or clear phases for the same
                    // task.
                    tmfPushMessage.setSno(conchPushInfo.mTaskSeqno);
                    //TMF业务使用自己的业务类型号
                    tmfPushMessage.setBiz(23);

                    //支持自定义跳转，当前通过跳转Url进行存储
                    String jumpUrlStr = newCommonConchArgs.newParam.get(2);
                    // Parameter 2 holds JSON like {"type":3,"url":"..."}; if either key is missing
                    // or the JSON is bad, neither jump field is set, and the notification is still
                    // shown.
                    if(!TextUtils.isEmpty(jumpUrlStr)) {
                        try {
                            JSONObject jsonObject = new JSONObject(jumpUrlStr);
                            int jumpType = jsonObject.getInt("type");
                            String jumpParam = jsonObject.getString("url");
                            tmfPushMessage.setJumpType(jumpType);
                            tmfPushMessage.setJumpParam(jumpParam);
                        } catch (JSONException je) {
                            Log.w("TMF_PUSH", "jsonException:" + je.toString());
                            je.printStackTrace();
                        }
                    }

                    Log.i("TMF_PUSH", "onRecvPush tmfPushMessage=" + tmfPushMessage.toString());
                    //如果自定义了通知栏，则会调用自定义的showCustomNotification，否则调用默认的showNotification
                    if (PushCenter.getCustomNotification() != null) {
                        PushCenter.getCustomNotification().showCustomNotification(tmfPushMessage);
                    } else {
                        PushNotifier.getInstance().showNotification(context, tmfPushMessage);
                    }

                    //返回消息通知的jsonExtra,让业务自己去处理
                    String jsonExtra = tmfPushMessage.getJsonExtra();
                    Log.i("TMF_PUSH", "TMF NotificationMsg arrived jsonExtra=" + jsonExtra);
                    // The app is told of arrival only when the message carries a non-empty extra.
                    if(!TextUtils.isEmpty(jsonExtra)) {
                        PushCenter.getTMFPushServiceImpl().onNotificationMsgArrived(jsonExtra);
                    }
                }
                else if (conchPushInfo.mConch.cmdId == 6362) {
                    // The first parameter reaches the app untouched, and the outcome goes back
                    // through reportConchResult with the fixed values 3 and 1, while 6238 reports
                    // through PushResultReporter instead.
                    String jsonStr = newCommonConchArgs.newParam.get(0);
                    PushCenter.getTMFPushServiceImpl().onReceivePushMsg(jsonStr);
                    PushManager.this.conchService.reportConchResult(conchPushInfo.mTaskId, conchPushInfo.mTaskSeqno, conchPushInfo.mConch.cmdId,
                            conchPushInfo.mConch.conchSeqno, 3, 1);
                }
                // Debug dump built for every decoded push that did not throw, listing every
                // parameter.
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("云指令的结果：\n");
                stringBuilder.append("TaskId:" + conchPushInfo.mTaskId);
                stringBuilder.append("\n");
                stringBuilder.append("TaskSeqno:" + conchPushInfo.mTaskSeqno);
                stringBuilder.append("\n");
                stringBuilder.append("CmdId:" + conchPushInfo.mConch.cmdId);
                stringBuilder.append("\n");
                stringBuilder.append("Params:");
                for (String arg : newCommonConchArgs.newParam) {
                    stringBuilder.append("\narg:" + arg);
                }
                Log.i("TMF_PUSH", "[conch_debug]onRecvPush, " + stringBuilder.toString());
            } catch (Throwable t) {
                Log.w("TMF_PUSH", "onRecvPush Throwable:" + t.toString());
                t.printStackTrace();
            }
        }
    };
}
