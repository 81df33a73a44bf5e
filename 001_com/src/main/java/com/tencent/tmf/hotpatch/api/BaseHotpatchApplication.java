/*
 * Wires Tinker hot patching into the app's startup and records which patch, if any, was loaded.
 * When the base context is attached, it publishes the application and context to HotPatchEnv and
 * installs Tinker with this module's logger, reporters, listener, result service and upgrade
 * patch. If a patch loaded, it logs the patch's package config and stores its version details in
 * static fields that other code can read.
 */
package com.tencent.tmf.hotpatch.api;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.entry.DefaultApplicationLike;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.loader.TinkerRuntimeException;
import com.tencent.tinker.loader.shareutil.ShareIntentUtil;
import com.tencent.tmf.hotpatch.impl.service.HotPatchResultService;

import java.util.HashMap;
import java.util.Iterator;

import shark.HotPatchEnv;
import shark.HotPatchLoadReporter;
import shark.HotPatchLogger;
import shark.HotPatchPatchListener;
import shark.HotPatchPatchReporter;

public class BaseHotpatchApplication extends DefaultApplicationLike {
  /**
   * Set in onBaseContextAttached, so getTinkerApplication returns null before then.
   */
  private static ApplicationLike sApplicationLike;
  /**
   * Stays 0 unless a loaded patch has a numeric VERSION entry.
   */
  public static int mTinkerVersion;
  public static String mTinkerMd5;

  public BaseHotpatchApplication(
      Application application,
      int tinkerFlags,
      boolean tinkerLoadVerifyFlag,
      long applicationStartElapsedTime,
      long applicationStartMillisTime,
      Intent tinkerResultIntent) {
    super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  public static ApplicationLike getTinkerApplication() {
    return sApplicationLike;
  }

  @Override
  public void onBaseContextAttached(Context context) {
    super.onBaseContextAttached(context);
    // This subclass hook runs before sApplicationLike and HotPatchEnv are set, so overrides cannot
    // rely on either.
    onAttachedBaseContext(context);
    sApplicationLike = this;
    Application application = getApplication();
    HotPatchEnv.application = application;
    HotPatchEnv.sContext = context;
    TinkerInstaller.setLogIml(new HotPatchLogger());
    HotPatchLoadReporter loadReporter = new HotPatchLoadReporter(application);
    HotPatchPatchReporter patchReporter = new HotPatchPatchReporter(application);
    HotPatchPatchListener patchListener = new HotPatchPatchListener(application);
    // An install failure is only printed, and the load check below still runs.
    try {
      TinkerInstaller.install(
          this,
          loadReporter,
          patchReporter,
          patchListener,
          HotPatchResultService.class,
          new UpgradePatch());
    } catch (TinkerRuntimeException e) {
      e.printStackTrace();
    }
    if (TinkerApplicationHelper.isTinkerLoadSuccess(this)) {
      Intent intent = getTinkerResultIntent();
      if (intent != null) {
        HashMap map = ShareIntentUtil.getIntentPackageConfig(intent);
        if (map != null) {
          Iterator iterator = map.keySet().iterator();
          while (iterator.hasNext()) {
            String key = (String) iterator.next();
            Log.i("TMF-HOTPATCH", "补丁配置信息- " + key + "=" + ((String) map.get(key)));
          }
          try {
            // A missing or non-numeric VERSION, such as "1.2", throws here and is logged, leaving
            // mTinkerVersion unchanged.
            mTinkerVersion = Integer.valueOf((String) map.get("VERSION"));
          } catch (Throwable e) {
            Log.e("TMF-HOTPATCH",
                "读取加载的补丁版本号异常" + Log.getStackTraceString(e));
          }
        }
      }
      // Set on every successful load, even when the result intent or its config is absent.
      mTinkerMd5 = TinkerApplicationHelper.getCurrentVersion(this);
      Log.i("TMF-HOTPATCH", "加载的补丁版本号=" + mTinkerVersion + ", MD5=" + mTinkerMd5);
    } else {
      Log.i("TMF-HOTPATCH", "无补丁加载/补丁未加载");
    }
  }

  /**
   * Empty by default; subclasses override it for their own early setup.
   */
  public void onAttachedBaseContext(Context context) {
  }
}
