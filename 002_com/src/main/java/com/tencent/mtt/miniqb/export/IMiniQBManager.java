package com.tencent.mtt.miniqb.export;

import android.content.Context;
import android.webkit.ValueCallback;

import dalvik.system.DexClassLoader;

import java.util.Map;

/** What the web core calls on the mini browser module: boot it, open a page or file, close it. */
public interface IMiniQBManager {
    void initMiniQB(Context context, DexClassLoader dexloader, String reserved);

    int openMiniQB(Context context, String requestString, String fromWhichApp, Map<String, String> extendInfos,
                   ValueCallback<String> callback);

    int closeMiniQB(ValueCallback<String> callback);
}
