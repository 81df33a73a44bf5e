/*
 * Keeps pushed hot-patch records in an encrypted file and moves each one from cloud command
 * through download, load reporting and removal. The conch listener checks and reports each push,
 * then posts work that merges the record into the stored list and queues a download-check message.
 * That message is also sent at startup and on Wi-Fi connection, and it runs
 * downloadAndInstallPatch, which rereads the list, raises retry counts and hands each eligible
 * patch to HotPatchManager. Startup runs once after construction: it wipes cached patch data on an
 * app version change, reports load results, prunes invalid or expired records, and only then
 * registers for commands. The file is the shared state: every step loads it, changes it and saves
 * the whole list back.
 */
package shark;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tencent.tinker.lib.util.UpgradePatchRetry;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;
import com.tencent.tmf.conch.api.ConchConfig;
import com.tencent.tmf.conch.api.ConchService;
import com.tencent.tmf.conch.api.IConchService;
import com.tencent.tmf.hotpatch.api.BaseHotpatchApplication;
import com.tencent.tmf.hotpatch.api.HotPatchManager;
import com.tencent.tmf.hotpatch.api.Utils;
import com.tencent.tmf.hotpatch.impl.data.HotPatchInfo;
import com.tencent.tmf.hotpatchsupport.Protocol.HotPatchPushInfo;
import com.tencent.tmf.hotpatchsupport.Protocol.HotPatchPushInfoVec;
import com.tencent.tmf.hotpatchsupport.api.HotpatchPushConfig;

import network.state.NetworkStateReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class HotpatchUpgradeManager {
  //检查下载补丁的消息
  private static final int MSG_WHAT_PATCH_DOWNLOAD = 1;
  //用于接收网络变化通知
  private NetworkStateReceiver networkReceiver;
  //线程处理消息
  Handler handler = null;
  //本地补丁信息文件
  private String patchDir = null;
  /**
   * Set in the constructor to patch_conch.dat under the app's internal files directory;
   * loadPatchInfo and savePatchInfo read and write the encrypted record list here.
   */
  private String patchFilePath = null;
  //获取TinkerID
  private String tinkerId = "";
  //云指令服务
  private IConchService conchService = null;
  //是否已初始化
  private boolean upgradeStarted = false;
  /**
   * One listener serves all four registered command IDs and branches on the ID; file reads and
   * writes are posted to the handler thread, while validation and result reporting happen in the
   * callback itself.
   */
  private IConchService.IConchPushListener conchPushListener = new IConchService.IConchPushListener() {
    @Override
    public void onRecvPush(IConchService.ConchPushInfo conchPushInfo) {
      if (conchPushInfo != null && conchPushInfo.mConch != null) {
        // For a revoke the ID comes from the revoke info rather than the command, so a revoke of a
        // 6009 push is handled under case 6009 as well.
        int ecid = conchPushInfo.mRevokeInfo == null ? conchPushInfo.mConch.cmdId : conchPushInfo.mRevokeInfo.mRevokeCmdId;
        switch (ecid) {
          case 6009:
            Log.i("TmfHotPatch", "[补丁推送]收到补丁推送云指令ECID_TinkerUpdate6009, taskId = " + conchPushInfo.mTaskId);
            if (conchPushInfo.mRevokeInfo != null) {
              try {
                Log.i("TmfHotPatch", "[云指令回滚]收到回滚指令");
                //上报结果，收到指令，成功
                reportConchResult(conchPushInfo, 1, 1);
                //处理: 撤销所指的补丁推送(指令ID与编号)作废, 保存并上报结果
                handler.post(new HotpatchRevokeTask(HotpatchUpgradeManager.this, conchPushInfo));
              } catch (Throwable t) {
                Log.e("TmfHotPatch", "[云指令回滚]发生异常, 上报解析云指令失败: " + Log.getStackTraceString(t));
              }
            } else {
              try {
                Log.i("TmfHotPatch", "[补丁推送]收到推送指令");
                //解析
                HotPatchPushInfo patchInfo = new HotPatchPushInfo();
                // parseFromConch returns 0 on success; -2 is reported as a base ID that differs
                // from this host's Tinker ID, and any other nonzero value as an invalid command.
                int ret = patchInfo.parseFromConch(conchPushInfo, getTinkerId(), "[补丁推送]");
                //失败
                if (ret != 0) {
                  StringBuilder sbuild = new StringBuilder();
                  sbuild.append("[补丁推送]上报云指令结果(").append(conchPushInfo.mTaskId).append("): 收到云指令-失败, ");
                  String report = (ret == -2) ? ("指令中母版ID错误（和当前宿主不一致" + getTinkerId() + "）") : "云指令不合法, " + "result=" + ret;
                  sbuild.append(report);
                  Log.i("TmfHotPatch", sbuild.toString());
                  //上报结果，收到指令，失败
                  reportConchResult(conchPushInfo, 1, 3);
                  //链测上报
                  reportFeature(500195, String.format("%d,%d,%d", conchPushInfo.mTaskId, 3, ret));
                  // Returning here means a rejected command is reported with result 3 but never
                  // stored or downloaded.
                  return;
                }
                //成功
                Log.i("TmfHotPatch", "[补丁推送]上报云指令结果(" + conchPushInfo.mTaskId + "): 收到云指令-成功, 云指令合法");
                //上报结果，收到指令，成功
                reportConchResult(conchPushInfo, 1, 1);
                //链测上报
                reportFeature(500195, String.format("%d,%d", conchPushInfo.mTaskId, 1));
                //异步处理
                handler.post(new Runnable() {
                  @Override
                  public void run() {
                    // Runs on the handler thread and rereads the file, so the merge works on the
                    // latest stored list rather than on a copy taken at receive time.
                    HotPatchPushInfoVec patchInfoVec = loadPatchInfo("[补丁推送]");
                    //比较是否可以合并 - 基于补丁名、基线ID
                    HotPatchPushInfo findInfo = null;
                    boolean isFound = false;
                    if (patchInfoVec != null && patchInfoVec.infoVec != null && patchInfoVec.infoVec.size() > 0) {
                      for (HotPatchPushInfo info : patchInfoVec.infoVec) {
                        //类型不同
                        if (patchInfo.patchType != info.patchType) {
                          continue;
                        }
                        //已经存在
                        if (patchInfo.patchType == info.patchType &&
                                patchInfo.patchName == info.patchName &&
                                patchInfo.patchVer == info.patchVer &&
                                patchInfo.patchBaseId.equalsIgnoreCase(info.patchBaseId)) {
                          findInfo = info;
                          isFound = true;
                          break;
                        }
                        //文件不同
                        if (!patchInfo.patchFileMd5.equalsIgnoreCase(info.patchFileMd5)) {
                          continue;
                        }
                        //匹配文件名
                        if (patchInfo.patchName != info.patchName) {
                          continue;
                        }
                        //有效期设置为1，认为是无效补丁
                        if (patchInfo.patchValidEndTime == 1) {
                          continue;
                        }
                        // Reached only for a stored record of the same type, MD5 and name whose
                        // exact match failed, with an incoming end time other than 1; that record
                        // is updated in place instead of adding a duplicate, e.g. the same file
                        // pushed again with another version.
                        findInfo = info;
                        isFound = true;
                        break;
                      }
                      //设置
                      if (!isFound) {
                        // New records go to the front, though downloadAndInstallPatch sorts by
                        // receive time before using the order.
                        patchInfoVec.infoVec.add(0, new HotPatchPushInfo(patchInfo));
                      } else {
                        findInfo.update(patchInfo);
                      }
                    } else {
                      // A missing or unreadable file, or an empty list, starts a fresh list that
                      // holds only this record.
                      if (patchInfoVec == null) {
                        patchInfoVec = new HotPatchPushInfoVec();
                      }
                      if (patchInfoVec.infoVec == null) {
                        patchInfoVec.infoVec = new ArrayList<>();
                      }
                      patchInfoVec.infoVec.add(new HotPatchPushInfo(patchInfo));
                    }
                    //持久化
                    int ret = savePatchInfo(patchInfoVec);
                    Log.i("TmfHotPatch", "[补丁推送]保存补丁信息状态" + (ret == 0 ? "成功" : "失败"));
                    //通知
                    handler.removeMessages(MSG_WHAT_PATCH_DOWNLOAD);
                    Message msg = handler.obtainMessage(MSG_WHAT_PATCH_DOWNLOAD);
                    msg.arg1 = 1;
                    msg.obj = "[收到推送补丁]";
                    handler.sendMessageDelayed(msg, 5 * 1000);
                  }
                });
              } catch (Throwable t) {
                Log.i("TmfHotPatch", "[补丁推送]上报云指令结果(" + conchPushInfo.mTaskId + "): 收到云指令-失败，解析云指令异常: " + Log.getStackTraceString(t));
                //上报结果，收到指令，失败
                reportConchResult(conchPushInfo, 1, 2);
                //链测上报
                reportFeature(500195, String.format("%d,%d,%s", conchPushInfo.mTaskId, 2, t.getMessage()));
              }
            }
            break;
          case 6014:
            if (conchPushInfo != null && conchPushInfo.mConch != null) {
              handler.post(new Runnable() {
                @Override
                public void run() {
                  //通过网络标识删除补丁
                  String netIdentify = new String(conchPushInfo.mNetIdentify);
                  if (netIdentify != null && netIdentify.trim().length() > 0) {
                    HotPatchPushInfoVec patchInfoVec = loadPatchInfo("[补丁删除]");
                    if (patchInfoVec != null && patchInfoVec.infoVec != null && patchInfoVec.infoVec.size() > 0) {
                      //查找对应的补丁
                      HotPatchPushInfo deletePatch = null;
                      for (HotPatchPushInfo patch : patchInfoVec.infoVec) {
                        if (patch.netIdentify.equalsIgnoreCase(netIdentify)) {
                          deletePatch = patch;
                          break;
                        }
                      }
                      //找到了
                      if (deletePatch != null) {
                        // HotPatchManager drops its own record and marks the patch disabled before
                        // the push record leaves the file.
                        HotPatchManager.getInstance().deletePatchInfo(deletePatch.patchType, deletePatch.patchBaseId, deletePatch.patchName, deletePatch.patchVer);
                        HotPatchManager.getInstance().setPatchState(deletePatch.patchBaseId, deletePatch.patchVer, HotPatchInfo.STATE.STATE_DISABLED);
                        patchInfoVec.infoVec.remove(deletePatch);
                        savePatchInfo(patchInfoVec);
                      }
                    }
                  }
                }
              });
            } else {
              Log.e("TmfHotPatch", "[推送删除]指令参数为空，不合法");
            }
            break;
          case 6149:
            break;
          default:
            break;
        }
      } else {
        Log.e("TmfHotPatch", "收到云指令的数据为空");
      }
    }
  };
  //退到后台监听器
  private BroadcastReceiver backgroundReceiver = null;
  //配置
  HotpatchPushConfig pushConfig;
  //类级变量
  private static volatile HotpatchUpgradeManager instance = null;

  //获得实例
  public static HotpatchUpgradeManager getInstance(final HotpatchPushConfig pushConfig) {
    // Double-checked locking on the volatile field creates one instance; a config passed on any
    // later call is ignored.
    if (instance == null) {
      synchronized (HotpatchUpgradeManager.class) {
        if (instance == null) {
          instance = new HotpatchUpgradeManager(pushConfig);
        }
      }
    }
    return instance;
  }

  //私有化
  private HotpatchUpgradeManager(final HotpatchPushConfig pushConfig) {
    // pushConfig and its context are dereferenced at once, so a null config fails here.
    this.pushConfig = pushConfig;
    this.patchFilePath = this.pushConfig.mContext.getFilesDir().getAbsolutePath() + File.separator + "patch_conch.dat";
    // patchDir is used only to delete cached patches on a version change; it sits in external
    // storage, in a folder named after the package.
    this.patchDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
            this.pushConfig.mContext.getPackageName() + File.separator + "Patch";
    // One conch service instance, built with the config's shark object, serves both command
    // registration and result reporting.
    this.conchService = ConchService.with(ConchConfig.builder(this.pushConfig.mContext).setIShark(pushConfig.mIShark).build());
    //处理线程
    HandlerThread handlerThread = new HandlerThread("tmf-hotpath-upgrade");
    handlerThread.start();
    // Download checks, startup work and posted push tasks all run one at a time on this single
    // thread, in the order they are queued.
    this.handler = new Handler(handlerThread.getLooper()) {
      @Override
      public void handleMessage(Message msg) {
        String prefix = "";
        if (MSG_WHAT_PATCH_DOWNLOAD == msg.what) {
          boolean isUserActive = false;
          try {
            // arg1 of 1 means user active, which skips the retry cap; obj becomes the log prefix,
            // and any failure leaves the defaults false and empty.
            isUserActive = (msg.arg1 == 1);
            prefix = String.valueOf(msg.obj);
          } catch (Exception e) {
          }
          downloadAndInstallPatch(isUserActive, prefix);
        }
      }
    };
    //注册网络监听
    registerNetworkListener();
    //延迟初始化
    Runnable initRunnable = new Runnable() {
      @Override
      public void run() {
        // This guard limits startup to one run even if the task is posted again.
        if(upgradeStarted){
          return;
        }
        upgradeStarted = true;
        //初始化
        log("TmfHotPatch", "HotpatchUpgradeManager初始化");
        //获取TinkerID
        getTinkerId();
        //获取当前版本
        String lastVersion = null;
        String versionName = null;
        PackageManager pm = pushConfig.mContext.getPackageManager();
        try {
          PackageInfo info = pm.getPackageInfo(pushConfig.mContext.getPackageName(), 0);
          // The version key joins name and code, e.g. "2.1.0_210", so a new build with the same
          // name but a new code still counts as a change.
          versionName = info.versionName + "_" + info.versionCode;
          SharedPreferences preferences = pushConfig.mContext.getSharedPreferences("tmf-android-hotpatch-upgrade.dat", Context.MODE_PRIVATE);
          // On the first run the default equals the current version, so nothing is wiped and the
          // key is then written.
          lastVersion = preferences.getString("key_tinker_patch_version_changed", versionName);
          if (!preferences.contains("key_tinker_patch_version_changed")) {
            preferences.edit().putString("key_tinker_patch_version_changed", versionName).commit();
          }
        } catch (Throwable tr) {
        }
        //不一致 - 记录，删除所有补丁缓存
        if (!TextUtils.equals(versionName, lastVersion)) {
          //删除所有补丁
          try {
            // On a change, the record file (or a directory at that path) and the external patch
            // folder are deleted; any failure is ignored.
            Log.i("TmfHotPatch", "[初始化阶段]删除旧版本(" + lastVersion + ")的缓存信息, 当前版本(" + versionName + ")");
            //删除补丁信息文件
            File patchFile = new File(patchFilePath);
            if (patchFile.exists()) {
              if (patchFile.isFile()) {
                EncryptedFileStore.deleteFile(patchFilePath);
              } else {
                EncryptedFileStore.deleteDirectory(patchFilePath);
              }
            }
            //删除默认文件夹
            EncryptedFileStore.deleteDirectory(patchDir);
          } catch (Throwable t) {
          }
          //提交新版本信息
          SharedPreferences patchAndroidPreferences = pushConfig.mContext.getSharedPreferences("tmf-android-hotpatch-upgrade.dat", Context.MODE_PRIVATE);
          // The new version is saved even if deletion failed, so the wipe runs once per version
          // change.
          SharedPreferences.Editor editor = patchAndroidPreferences.edit();
          editor.putString("key_tinker_patch_version_changed", versionName);
          editor.commit();
        }
        //上报补丁加载结果，检查过期补丁，注册监听
        handler.post(new Runnable() {
          @Override
          public void run() {
            // A Tinker record (type 1) counts as loaded when its file MD5 matches the MD5 of the
            // Tinker patch running now.
            HotPatchPushInfoVec vec = loadPatchInfo("[上报补丁加载]");
            if (vec != null && vec.infoVec != null && vec.infoVec.size() > 0) {
              boolean isChanged = false;
              for (HotPatchPushInfo patch : vec.infoVec) {
                //Tinker补丁
                if (patch.patchType == 1) {
                  boolean isLoad = patch.patchFileMd5.equalsIgnoreCase(BaseHotpatchApplication.mTinkerMd5);
                  //已经加载
                  if (isLoad) {
                    // Phase 13 success is reported only while the state is below 3; the state then
                    // becomes 3, which also makes later download checks skip the record.
                    if (patch.patchState < 3) {
                      //上报链测
                      reportConchResult(patch, 13, 1);
                    }
                    //上报链测
                    reportFeature(500199, String.format("%d,%d,%d", patch.conchTaskId, 1, patch.tryCount));
                    patch.patchState = 3;
                    Log.i("TmfHotPatch", "[上报补丁加载]上报推送结果(" + patch.conchTaskId + "): 加载补丁-成功");
                    isChanged = true;
                  } else {
                    // A load failure is reported only if no download was ever started (tryCount
                    // 0); after that only the feature log notes the count.
                    if (patch.tryCount == 0) {
                      //上报链测
                      reportConchResult(patch, 13, 2);
                    }
                    //上报链测
                    reportFeature(500199, String.format("%d,%d,%d", patch.conchTaskId, 2, patch.tryCount));
                    Log.i("TmfHotPatch", "[上报补丁加载]失败尝试次数=" + patch.tryCount);
                  }
                  Log.i("TmfHotPatch", "[补丁加载]上报推送结果(" + patch.conchTaskId + "): 加载补丁-" + (isLoad ? "成功" : ("失败(" + patch.tryCount + " retry)")));
                }
              }
              //持久化
              if (isChanged) {
                // The file is saved only if some record moved to state 3.
                int ret = savePatchInfo(vec);
                Log.i("TmfHotPatch", "[上报补丁加载]修改已加载的补丁缓存信息" + (ret == 0 ? "成功" : "失败"));
              }
            }
            //设置重试上限
            UpgradePatchRetry.getInstance(pushConfig.mContext).setMaxRetryCount(15);
            //检查无效/过期补丁
            String prefix = "[初始化检查过期补丁]";
            //记录当前所有过期补丁
            HotPatchPushInfoVec deleteVec = null;
            //获取所有补丁
            HotPatchPushInfoVec patchInfoVec = loadPatchInfo(prefix);
            if (patchInfoVec != null && patchInfoVec.infoVec != null && patchInfoVec.infoVec.size() > 0) {
              deleteVec = new HotPatchPushInfoVec();
              deleteVec.infoVec = new ArrayList<>();
              // An end time of 1 marks a record invalid; another positive value is a Unix time in
              // seconds, and 0 or less means no expiry. For example, an end time of 1000 counts as
              // expired once currentTimeMillis / 1000 reaches 1001.
              Iterator<HotPatchPushInfo> it = patchInfoVec.infoVec.iterator();
              while (it.hasNext()) {
                HotPatchPushInfo patch = it.next();
                //有效期设置为1，认为是无效补丁
                if (patch.patchValidEndTime == 1) {
                  Log.e("TmfHotPatch", prefix + "准备删除无效补丁: " + patch.patchType + "|" + patch.patchName + "|" + patch.patchBaseId + "|" + patch.patchVer);
                  //记录到删除列表中
                  deleteVec.infoVec.add(patch);
                  //删除
                  it.remove();
                } else if (patch.patchValidEndTime > 0 && (System.currentTimeMillis() / 1000L > patch.patchValidEndTime)) {
                  Log.e("TmfHotPatch", prefix + "准备删除过期删除补丁: " + patch.patchType + "|" + patch.patchName + "|" + patch.patchBaseId + "|" + patch.patchVer);
                  //记录到删除列表中
                  deleteVec.infoVec.add(patch);
                  //删除
                  it.remove();
                }
              }
              //是否需要删除补丁
              if (deleteVec.infoVec.size() <= 0) {
                Log.i("TmfHotPatch", prefix + "没有需要删除的补丁");
              } else {
                //后台：持久化，以及立即生效
                boolean isBackground = Utils.isBackground();
                if (isBackground) {
                  int ret = savePatchInfo(patchInfoVec);
                  Log.i("TmfHotPatch", prefix + "删除无效/过期补丁信息" + (ret == 0 ? "成功" : "失败"));
                  for (HotPatchPushInfo patch : deleteVec.infoVec) {
                    //Tinker补丁
                    if (patch.patchType == 1) {
                      Log.i("TmfHotPatch", prefix + "开始删除Tinker补丁");
                      ApplicationLike tinkerApplicationLike = BaseHotpatchApplication.getTinkerApplication();
                      // cleanPatch runs only when Tinker loaded successfully and the loaded MD5 is
                      // this record's; other removed records only leave the file, though the
                      // restart still follows.
                      boolean tinkerLoadSuccess = TinkerApplicationHelper.isTinkerLoadSuccess(tinkerApplicationLike);
                      //未加载，则不需要
                      if (!tinkerLoadSuccess || !patch.patchFileMd5.equalsIgnoreCase(BaseHotpatchApplication.mTinkerMd5)) {
                        Log.i("TmfHotPatch", prefix + "未加载补丁，无需删除补丁");
                        continue;
                      } else {
                        Log.i("TmfHotPatch", prefix + "删除补丁");
                        TinkerApplicationHelper.cleanPatch(tinkerApplicationLike);
                      }
                    }
                  }
                  //重启
                  HotPatchManager.getInstance().restartProcess();
                } else {
                  //前台：退到后台时再处理
                  registerBackgroundReceiver(prefix);
                }
              }
            }
            //监听退出页面
            registerBackgroundReceiver("[监听退出页面]");
            //延时检查下载
            Message msg = handler.obtainMessage(MSG_WHAT_PATCH_DOWNLOAD);
            // The screen-off receiver is registered first, whatever the pruning found; later calls
            // do nothing once it exists. The first check waits 20 seconds and counts as user
            // active only if the app is in the foreground at this moment.
            msg.arg1 = Utils.isBackground() ? 0 : 1;
            msg.obj = "[初始化检查下载]";
            handler.sendMessageDelayed(msg, 20 * 1000);
            //注册接收事件
            conchService.registerConchPush(6009, conchPushListener);
            // Commands are registered last, after pruning and the first check are queued, so no
            // push is handled before startup work is in place.
            conchService.registerConchPush(6014, conchPushListener);
            conchService.registerConchPush(6149, conchPushListener);
            conchService.registerConchPush(6198, conchPushListener);
            Log.i("TmfHotPatch", "[初始化阶段]注册补丁推送云指令ECID_TinkerUpdate6009, ECID_TinkerDelete6014");
          }
        });
      }
    };
    // Startup runs on the handler thread 5 ms after construction, so the constructor returns
    // without doing package or file work.
    handler.postDelayed(initRunnable, 5);
    //回调
    HotPatchManager.getInstance().setHotPatchListener(new HotPatchManager.HotpatchListener() {
      // The upper listener is told first. Then each stored record with the same base ID and file
      // MD5 gets phase 11, with result 1 for code 0 and 2 for any other code.
      @Override
      public void onDownloadCallback(HotPatchInfo hotPatchInfo, int i) {
        //通知给上层
        if (pushConfig != null && pushConfig.mHotpatchListener != null) {
          pushConfig.mHotpatchListener.onDownloadCallback(hotPatchInfo, i);
        }
        //下载补丁
        //空回调
        if (hotPatchInfo == null) {
          return;
        }
        final HotPatchPushInfoVec patchInfoVec = loadPatchInfo("[下载补丁]");
        if (patchInfoVec != null && patchInfoVec.infoVec != null && patchInfoVec.infoVec.size() > 0) {
          for (HotPatchPushInfo patch : patchInfoVec.infoVec) {
            //判断是否是当前回调的补丁
            if (patch != null &&
                    TextUtils.equals(hotPatchInfo.mPatchBaseID, patch.patchBaseId) &&
                    TextUtils.equals(hotPatchInfo.mPatchFileMD5, patch.patchFileMd5)) {
              //上报链测
              reportConchResult(patch, 11, i == 0 ? 1 : 2);
            }
          }
        } else {
          Log.i("TmfHotPatch", "[下载补丁]没有补丁信息");
        }
      }

      // Matching works as for downloads, but the merge code is reported as the phase 12 result
      // without change.
      @Override
      public void onMergeCallback(HotPatchInfo hotPatchInfo, int i) {
        //通知给上层
        if (pushConfig != null && pushConfig.mHotpatchListener != null) {
          pushConfig.mHotpatchListener.onMergeCallback(hotPatchInfo, i);
        }
        //合并回调
        //空回调
        if (hotPatchInfo == null) {
          return;
        }
        final HotPatchPushInfoVec patchInfoVec = loadPatchInfo("[合并补丁]");
        if (patchInfoVec != null && patchInfoVec.infoVec != null && patchInfoVec.infoVec.size() > 0) {
          for (HotPatchPushInfo patch : patchInfoVec.infoVec) {
            //判断是否是当前回调的补丁
            if (patch != null &&
                    TextUtils.equals(hotPatchInfo.mPatchBaseID, patch.patchBaseId) &&
                    TextUtils.equals(hotPatchInfo.mPatchFileMD5, patch.patchFileMd5)) {
              //上报链测
              reportConchResult(patch, 12, i);
            }
          }
        } else {
          Log.i("TmfHotPatch", "[合并补丁]没有补丁信息");
        }
      }
    });
  }
  //获取TinkerID
  private String getTinkerId(){
    //获取TinkerID
    if (TextUtils.isEmpty(this.tinkerId)) {
      // The ID is cached once it is non-empty; if the manifest has none, the field stays empty and
      // the lookup repeats on the next call.
      String tinkerId = ShareTinkerInternals.getManifestTinkerID(pushConfig.mContext);
      if (tinkerId != null) {
        this.tinkerId = tinkerId;
      }
    }
    Log.i("TmfHotPatch", "[初始化阶段]获取母包TinkerID = " + this.tinkerId);
    return this.tinkerId;
  }
  //注册退到后台监听器
  final boolean registerBackgroundReceiver(final String prefix){
    // Only one receiver is ever registered; later calls, including the one made from inside
    // onReceive, just return true.
    if(backgroundReceiver == null) {
      Log.i("TmfHotPatch", prefix + "注册退到后台监听器");
      IntentFilter intentFilter = new IntentFilter();
      // Only screen-off broadcasts reach it, and onReceive then checks Utils.isBackground itself
      // before doing anything.
      intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
      backgroundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          // registerReceiver is given no handler, so onReceive runs on the main thread, and the
          // load, save and restart below happen there.
          boolean isBackground = Utils.isBackground();
          Log.i("TmfHotPatch", "[监听退出页面]监听到退出页面或关屏消息 - 不在页面 ? " + isBackground);
          //退到后台
          if (isBackground) {
            String prefix = "[监听退出页面]";
            //记录当前所有过期补丁
            HotPatchPushInfoVec deleteVec = null;
            //获取所有补丁
            HotPatchPushInfoVec patchInfoVec = loadPatchInfo(prefix);
            // The same pruning as at startup: records with end time 1 or past their end time are
            // removed and saved, loaded Tinker patches are cleaned, and the process restarts.
            if (patchInfoVec != null && patchInfoVec.infoVec != null && patchInfoVec.infoVec.size() > 0) {
              deleteVec = new HotPatchPushInfoVec();
              deleteVec.infoVec = new ArrayList<>();
              Iterator<HotPatchPushInfo> it = patchInfoVec.infoVec.iterator();
              while (it.hasNext()) {
                HotPatchPushInfo patch = it.next();
                //有效期设置为1，认为是无效补丁
                if (patch.patchValidEndTime == 1) {
                  Log.e("TmfHotPatch", prefix + "准备删除无效补丁: " + patch.patchType + "|" + patch.patchName + "|" + patch.patchBaseId + "|" + patch.patchVer);
                  //记录到删除列表中
                  deleteVec.infoVec.add(patch);
                  //删除
                  it.remove();
                } else if (patch.patchValidEndTime > 0 && (System.currentTimeMillis() / 1000L > patch.patchValidEndTime)) {
                  Log.e("TmfHotPatch", prefix + "准备删除过期删除补丁: " + patch.patchType + "|" + patch.patchName + "|" + patch.patchBaseId + "|" + patch.patchVer);
                  //记录到删除列表中
                  deleteVec.infoVec.add(patch);
                  //删除
                  it.remove();
                }
              }
              //是否需要删除补丁
              if (deleteVec.infoVec.size() <= 0) {
                Log.i("TmfHotPatch", prefix + "没有需要删除的补丁");
              } else {
                //后台：持久化，以及立即生效
                if (Utils.isBackground()) {
                  int ret = savePatchInfo(patchInfoVec);
                  Log.i("TmfHotPatch", prefix + "删除无效/过期补丁信息" + (ret == 0 ? "成功" : "失败"));
                  for (HotPatchPushInfo patch : deleteVec.infoVec) {
                    //Tinker补丁
                    if (patch.patchType == 1) {
                      Log.i("TmfHotPatch", prefix + "开始删除Tinker补丁");
                      ApplicationLike tinkerApplicationLike = BaseHotpatchApplication.getTinkerApplication();
                      boolean tinkerLoadSuccess = TinkerApplicationHelper.isTinkerLoadSuccess(tinkerApplicationLike);
                      //未加载，则不需要
                      if (!tinkerLoadSuccess || !patch.patchFileMd5.equalsIgnoreCase(BaseHotpatchApplication.mTinkerMd5)) {
                        Log.i("TmfHotPatch", prefix + "未加载补丁，无需删除补丁");
                        continue;
                      } else {
                        Log.i("TmfHotPatch", prefix + "删除补丁");
                        TinkerApplicationHelper.cleanPatch(tinkerApplicationLike);
                      }
                    }
                  }
                  //重启
                  HotPatchManager.getInstance().restartProcess();
                } else {
                  //前台：退到后台时再处理
                  registerBackgroundReceiver(prefix);
                }
              }
            }
          }
        }
      };
      pushConfig.mContext.registerReceiver(backgroundReceiver, intentFilter);
    }
    return true;
  }
  //读取信息-指定文件
  final HotPatchPushInfoVec loadPatchInfo(String prefix){
    // Returns null when readEncrypted yields null or throws; every caller treats null, a null list
    // and an empty list as "no records".
    HotPatchPushInfoVec vec = null;
    try {
      File patchInfoFile = new File(this.patchFilePath);
      vec = (HotPatchPushInfoVec) EncryptedFileStore.readEncrypted("tmfpatch", patchInfoFile, new HotPatchPushInfoVec());
      if (vec != null) {
        vec.display(prefix);
      } else {
        Log.i("TmfHotPatch", prefix + "补丁配置文件不存在");
      }
    } catch (Throwable e) {
      Log.i("TmfHotPatch", prefix + "补丁配置文件读取错误: " + Log.getStackTraceString(e));
    }
    //返回
    return vec;
  }
  //保存信息-指定文件
  int savePatchInfo(HotPatchPushInfoVec vec){
    // Callers treat 0 as success. The whole list is rewritten, so a caller must save the list it
    // loaded and changed, or changes made since then are lost.
    return EncryptedFileStore.writeEncrypted(vec, "tmfpatch", new File(this.patchFilePath));
  }
  //打印(固定使用TmfHotPatch标签)
  public static void log(String tag, String data){
    // tag is ignored; every line is logged under TmfHotPatch.
    Log.i("TmfHotPatch", data);
  }
  //注册网络监听
  final void registerNetworkListener(){
    // Unregistering first keeps at most one network receiver; on the first call nothing is
    // registered and the failure is swallowed.
    unregisterNetworkListener();
    try {
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
      networkReceiver = new NetworkStateReceiver();
      pushConfig.mContext.registerReceiver(networkReceiver, intentFilter);
      networkReceiver.listener = new NetworkStateReceiver.StateListener() {
        @Override
        public void onNetworkTypeChanged(int i) {
          switch (i) {
            //连上WiFi
            case 1:
              // Type 1 is treated as Wi-Fi connected and sends an immediate check with arg1 0, so
              // retry caps apply to it.
              Log.i("TmfHotPatch", "[连上WiFi]触发检查下载");
              handler.obtainMessage(MSG_WHAT_PATCH_DOWNLOAD, 0, 0, "[连上WiFi]").sendToTarget();
              break;
            default:
              break;
          }
        }
      };
    } catch (Throwable e) {
      Log.e("TmfHotPatch", "监听网络变化异常：" + e.getMessage());
    }
  }
  //取消注册网络监听
  final boolean unregisterNetworkListener(){
    try {
      // Returns false when unregisterReceiver throws because nothing is registered;
      // downloadAndInstallPatch uses this to log only when a receiver was really removed.
      pushConfig.mContext.unregisterReceiver(networkReceiver);
    } catch (Throwable e) {
      return false;
    }
    return true;
  }
  //下载安装补丁
  void downloadAndInstallPatch(boolean isUserActive, String prefix) {
    //清除之前记录
    handler.removeMessages(MSG_WHAT_PATCH_DOWNLOAD);
    // Queued checks were just cleared, so this run also takes the place of any trigger already
    // waiting.
    Log.i("TmfHotPatch", prefix + "downloadAndInstallPatch, userActive=" + isUserActive);
    HotPatchPushInfoVec patchInfoVec = loadPatchInfo(prefix);
    if (patchInfoVec != null && patchInfoVec.infoVec != null && patchInfoVec.infoVec.size() > 0) {
      //按收到推送的时间排序，新的在前
      Collections.sort(patchInfoVec.infoVec, new Comparator<HotPatchPushInfo>() {
        @Override
        public int compare(HotPatchPushInfo left, HotPatchPushInfo right) {
          // Sorts descending by conchReceiveTime, in milliseconds, so the newest push starts
          // downloading first.
          return Long.compare(right.conchReceiveTime, left.conchReceiveTime);
        }
      });
      boolean needWifi = false;
      for (HotPatchPushInfo patch : patchInfoVec.infoVec) {
        //已经加载
        if (patch.patchState == 3) {
          Log.d("TmfHotPatch", prefix + "[下载安装补丁]补丁已加载过: " + patch.patchType + "|" + patch.patchName + "|" + patch.patchBaseId + "|" + patch.patchVer);
          continue;
        }
        //非用户主动：按收到推送后经过的时间(每14小时一档，最多3档)限制重试次数
        if (!isUserActive) {
          // 50,400,000 ms is 14 hours, and the cap rises by 5 per step. Received 20 hours ago:
          // 72,000,000 / 50,400,000 = 1, level 2, cap 10. At 30 hours level 3, cap 15, which is
          // the highest. A clock behind the receive time clamps to level 1, cap 5.
          int level = (int) ((System.currentTimeMillis() - patch.conchReceiveTime) / 50400000L) + 1;
          if (level < 1) {
            level = 1;
          }
          if (level > 3) {
            level = 3;
          }
          int maxTryCount = level * 5;
          if (patch.tryCount >= maxTryCount) {
            Log.d("TmfHotPatch", prefix + "[下载安装补丁]补丁" + patch.patchType + "|" + patch.patchName + "|" + patch.patchBaseId + "|" + patch.patchVer
                    + ", 超过重试次数上限: " + patch.tryCount + " >= " + maxTryCount + "次");
            continue;
          }
        }
        //被禁用
        if (patch.patchState == 99) {
          Log.d("TmfHotPatch", prefix + "[下载安装补丁]补丁被disable: " + patch.patchType + "|" + patch.patchName + "|" + patch.patchBaseId + "|" + patch.patchVer);
          continue;
        }
        //仅WiFi下下载
        if (patch.silentDownloadMode == 2) {
          // silentDownloadMode 2 allows Wi-Fi only; without Wi-Fi the record is skipped and
          // needWifi turns on listening for a Wi-Fi connection.
          ConnectivityManager connectivityManager = (ConnectivityManager) pushConfig.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
          NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
          NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
          // Wi-Fi is checked first, then cellular, otherwise "none"; only "wifi" lets the download
          // go on.
          String networkType = wifiInfo != null && wifiInfo.isAvailable() && wifiInfo.isConnected()
                  ? "wifi"
                  : mobileInfo != null && mobileInfo.isAvailable() && mobileInfo.isConnected() ? "cellular" : "none";
          if (!"wifi".equals(networkType)) {
            Log.i("TmfHotPatch", prefix + "[下载安装补丁]当前未连接WiFi, 延后下载补丁: " + patch.patchType + "|" + patch.patchName + "|" + patch.patchBaseId + "|" + patch.patchVer);
            // Result 8 (deferred) reaches the conch service only before the first attempt; later
            // deferrals only go to the feature log.
            if (patch.tryCount == 0) {
              Log.i("TmfHotPatch", prefix + "[下载安装补丁]上报推送结果(" + patch.conchTaskId + "): 下载补丁-失败, 延后下载");
              reportConchResult(patch, 11, 8);
            } else {
              Log.i("TmfHotPatch", prefix + "[下载安装补丁]重试下载补丁-失败, 延后下载");
            }
            reportFeature(500197, String.format("%d,%d,%d", patch.conchTaskId, 8, patch.tryCount));
            needWifi = true;
            continue;
          }
        }
        //增加尝试次数
        HotPatchPushInfoVec latestVec = loadPatchInfo(prefix + "[下载补丁开始]");
        // tryCount is raised on a fresh read of the file, matching type, name, version and base
        // ID, so the in-memory patch keeps its old count for the report below.
        if (latestVec != null && latestVec.infoVec != null && latestVec.infoVec.size() > 0) {
          for (HotPatchPushInfo latest : latestVec.infoVec) {
            if (latest.patchType == patch.patchType && latest.patchName == patch.patchName
                    && latest.patchVer == patch.patchVer
                    && latest.patchBaseId.equalsIgnoreCase(patch.patchBaseId)) {
              latest.tryCount++;
            }
          }
        }
        int ret = savePatchInfo(latestVec);
        Log.i("TmfHotPatch", prefix + "[下载安装补丁]修改补丁下载开始状态" + (ret == 0 ? "成功" : "失败"));
        // Result 9 uses the count before the increment, so it is reported only on the first
        // attempt. The download result later comes back through onDownloadCallback.
        if (patch.tryCount == 0) {
          reportConchResult(patch, 11, 9);
        }
        //开始下载
        HotPatchManager.getInstance().startDownloadPatch(patch.patchBaseId, patch.patchVer, patch.patchUrl, patch.patchFileMd5, patch.patchFileSize, true);
      }
      // Wi-Fi listening stays on only while some record is waiting for Wi-Fi.
      if (needWifi) {
        Log.i("TmfHotPatch", prefix + "[下载安装补丁]有需要在WiFi网络下才能下载的补丁，开始监听WiFi连接");
        registerNetworkListener();
      } else if (unregisterNetworkListener()) {
        Log.i("TmfHotPatch", prefix + "[下载安装补丁]没有需要在WiFi网络下才能下载的补丁，移除之前的WiFi网络监听");
      }
    } else {
      Log.i("TmfHotPatch", prefix + "没有补丁信息");
    }
  }
  //记录特性上报数据
  void reportFeature(int id, String data){
    // Only logs the feature ID and value; nothing is sent.
    Log.i("TmfHotPatch", "[reportFeature]featureId=" + id + ", strValue=[" + data + "]");
  }
  //上报云指令结果
  void reportConchResult(final IConchService.ConchPushInfo info, final int phase, final int result){
    try {
      Log.i("TmfHotPatch", "[reportConchResult]conchTaskId=" + info.mTaskId + ", phase=" + phase + ", result=" + result);
      // Any failure, including a null command inside info, is swallowed, so reporting never breaks
      // push handling.
      conchService.reportConchResult(info.mTaskId, info.mTaskSeqno, info.mConch.cmdId, info.mConch.conchSeqno, phase, result);
    } catch (Throwable t) {}
  }
  //上报云指令结果
  private void reportConchResult(final HotPatchPushInfo info, final int phase, final int result){
    try {
      // Same report for a stored record, using the task and command IDs saved from its push.
      Log.i("TmfHotPatch", "[reportConchResult]conchTaskId=" + info.conchTaskId + ", phase=" + phase + ", result=" + result);
      conchService.reportConchResult(info.conchTaskId, info.conchTaskSeqno, info.conchCmdId, info.conchCmdSeqno, phase, result);
    } catch (Throwable t) {}
  }
}
