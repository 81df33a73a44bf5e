/*
 * Handles result callbacks from the shark PushClient through PushResultListener. A successful
 * registration saves a changed token to PushTokenStore and ProfileManager. When sAllowResolve is
 * set, it then sends two status commands whose outcomes come back through onPushStatus and
 * onNotifyStatus. A bad notification status, again only with sAllowResolve set and an activity
 * available from PushManager, shows a dialog whose confirm button sends a further command. The
 * alias, account, topic and unregister callbacks only log.
 */
package com.tencent.tmf.push.impl.manu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmf.profile.api.ProfileManager;
import com.tencent.tmf.push.api.PushCenter;
import com.tencent.tmf.push.impl.PushTokenStore;
import com.tencent.tmf.push.impl.PushManager;

import java.util.Arrays;
import java.util.List;

import shark.PushClient;
import shark.PushItem;
import shark.PushLogger;
import shark.PushResultListener;

public class XiaomiResultListener implements PushResultListener {

    /**
     * Static switch shared by every instance and false by default. While it is false, a successful
     * registration skips both status checks and a bad notify status shows no dialog.
     */
    public static boolean sAllowResolve = false;

    @Override
    public void onRegisterResult(int code, String msg) {
        if (code == 0) {
            Log.i("TMF_PUSH", "注册成功, s:" + msg);
            // token变化时保存并同步到ProfileManager
            if (!TextUtils.isEmpty(msg) && !PushTokenStore.getInstance().getPushToken().equals(msg)) {
                PushTokenStore.getInstance().setPushToken(msg);
                ProfileManager.setPushToken(msg);
            }
            // 注册成功后，判断通道是否正常，是否授权了通知栏权限
            if (sAllowResolve) {
                // Each check calls checkInit before sendCommand. If either step throws, the catch
                // reports -2 with status 0 to the client's resultListener when one is set, so a
                // status callback still arrives on failure.
                PushClient pushStatusClient = PushClient.getInstance();
                try {
                    pushStatusClient.checkInit();
                    pushStatusClient.sendCommand(12306, null);
                } catch (Exception e) {
                    if (pushStatusClient.resultListener != null) {
                        pushStatusClient.resultListener.onPushStatus(-2, 0);
                    }
                }
                // This check runs even when the first one failed, because each check has its own
                // try block.
                PushClient notifyStatusClient = PushClient.getInstance();
                try {
                    notifyStatusClient.checkInit();
                    notifyStatusClient.sendCommand(12309, null);
                } catch (Exception e) {
                    if (notifyStatusClient.resultListener != null) {
                        notifyStatusClient.resultListener.onNotifyStatus(-2, 0);
                    }
                }
            }
            // On success the token is cleared before forwarding, so the TMF service receives code
            // 0 with an empty message; on failure it receives the client's message unchanged.
            msg = "";
        } else {
            Log.e("TMF_PUSH", "注册失败, code=" + code + ",msg=" + msg);
        }
        PushCenter.getTMFPushServiceImpl().onRegisterResult(code, msg);
    }

    @Override
    public void onUnregisterResult(int code) {
        if (code == 0) {
            Log.i("TMF_PUSH", "注销成功, code=" + code);
        } else {
            Log.e("TMF_PUSH", "注销失败, code=" + code);
        }
    }

    @Override
    public void onGetAlias(int code, List<PushItem> erroStrList) {
        if (code == 0) {
            // The item list is converted with toArray only on success; a failure logs the code
            // alone. The alias, account and topic callbacks below follow the same pattern.
            Log.i("TMF_PUSH", "获取别名成功, code=" + code +",msg="+ Arrays.toString(erroStrList.toArray()));
        } else {
            Log.e("TMF_PUSH", "获取别名失败, code=" + code);
        }
    }

    @Override
    public void onSetAlias(int code, List<PushItem> erroStrList) {
        if (code == 0) {
            Log.i("TMF_PUSH", "设置别名成功, code=" + code +",msg="+ Arrays.toString(erroStrList.toArray()));
        } else {
            Log.e("TMF_PUSH", "设置别名失败, code=" + code);
        }
    }

    @Override
    public void onUnsetAlias(int code, List<PushItem> erroStrList) {
        if (code == 0) {
            Log.i("TMF_PUSH", "取消别名成功, code=" + code +",msg="+ Arrays.toString(erroStrList.toArray()));
        } else {
            Log.e("TMF_PUSH", "取消别名失败, code=" + code);
        }
    }

    @Override
    public void onSetAccount(int code, List<PushItem> erroStrList) {
        if (code == 0) {
            Log.i("TMF_PUSH", "设置用户成功, code=" + code +",msg="+ Arrays.toString(erroStrList.toArray()));
        } else {
            Log.e("TMF_PUSH", "设置用户失败, code=" + code);
        }
    }

    @Override
    public void onUnsetAccount(int code, List<PushItem> erroStrList) {
        if (code == 0) {
            Log.i("TMF_PUSH", "取消用户成功, code=" + code +",msg="+ Arrays.toString(erroStrList.toArray()));
        } else {
            Log.e("TMF_PUSH", "取消用户失败, code=" + code);
        }
    }

    @Override
    public void onGetAccount(int code, List<PushItem> erroStrList) {
        if (code == 0) {
            Log.i("TMF_PUSH", "获取用户成功, code=" + code +",msg="+ Arrays.toString(erroStrList.toArray()));
        } else {
            Log.e("TMF_PUSH", "获取用户失败, code=" + code);
        }
    }

    @Override
    public void onSetTopic(int code, List<PushItem> erroStrList) {
        if (code == 0) {
            Log.i("TMF_PUSH", "设置标签成功, code=" + code +",msg="+ Arrays.toString(erroStrList.toArray()));
        } else {
            Log.e("TMF_PUSH", "设置标签失败, code=" + code);
        }
    }

    @Override
    public void onUnsetTopic(int code, List<PushItem> erroStrList) {
        if (code == 0) {
            Log.i("TMF_PUSH", "取消标签成功, code=" + code +",msg="+ Arrays.toString(erroStrList.toArray()));
        } else {
            Log.e("TMF_PUSH", "取消标签失败, code=" + code);
        }
    }

    @Override
    public void onGetTopic(int code, List<PushItem> erroStrList) {
        if (code == 0) {
            Log.i("TMF_PUSH", "获取标签成功, code=" + code +",msg="+ Arrays.toString(erroStrList.toArray()));
        } else {
            Log.e("TMF_PUSH", "获取标签失败, code=" + code);
        }
    }

    @Override
    public void onPushStatus(int code, int status) {
        // Healthy only when both code and status are 0, so the -2 sent from onRegisterResult's
        // catch always lands in the error branch.
        if (code == 0 && status == 0) {
            Log.i("TMF_PUSH", "Push状态正常, code=" + code +",status="+ status);
        } else {
            Log.e("TMF_PUSH", "Push状态错误, code=" + code +",status="+ status);
        }
    }

    @Override
    public void onNotifyStatus(int code, int status) {
        if (code == 0 && status == 0) {
            Log.i("TMF_PUSH", "通知状态正常, code=" + code +",status="+ status);
        } else {
            Log.e("TMF_PUSH", "通知状态错误, code=" + code +",status="+ status);
            // The dialog needs both sAllowResolve and a current activity from PushManager; when
            // either is missing, the error is only logged.
            if (sAllowResolve) {
                Activity topActivity = PushManager.getInstance().getActivity();
                if (topActivity != null) {
                    // 引导用户开启通知栏展示权限设置
                    AlertDialog.Builder builder = new AlertDialog.Builder(topActivity);
                    builder.setTitle("当前通知栏权限未打开，是否跳转到设置页面打开通知权限");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // 跳转到设置页面打开通知权限
                            PushClient pushClient = PushClient.getInstance();
                            // Because the dismiss call sits after the try block, the dialog is
                            // still dismissed when the command throws; the exception is only
                            // logged through PushLogger.
                            try {
                                pushClient.checkInit();
                                pushClient.sendCommand(12310, null);
                            } catch (Exception e) {
                                PushLogger.error("mcssdk---", e);
                            }
                            dialogInterface.dismiss();
                        }
                    });
                    // Cancelling only closes the dialog and sends no command.
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }
    }

    @Override
    public void onSetAcceptTime(int code, String msg) {
        // Accept-time results are logged whatever the code, and no other component is notified.
        Log.i("TMF_PUSH", "SetPushTime, code=" + code + ",result:" + msg);
    }
}
