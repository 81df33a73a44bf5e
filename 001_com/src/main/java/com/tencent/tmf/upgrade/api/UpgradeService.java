/*
 * Static entry point for the upgrade module: init stores the context, network interface and check
 * bit in shared static holders, and the getters return the checker and reporter from their
 * holders.
 */
package com.tencent.tmf.upgrade.api;

import android.content.Context;

import com.tencent.tmf.shark.api.IShark;

import shark.AppContextHolder;
import shark.SharedState;
import shark.SharkHolder;
import shark.UpgradeCheckerHolder;
import shark.UpgradeReporter;

/**
 * 升级服务
 */
public class UpgradeService {

    /**
     * 获取升级检查接口
     */
    public static IUpgradeChecker getUpgradeChecker() {
        return UpgradeCheckerHolder.getChecker();
    }

    /**
     * 获取升级上报接口
     */
    public static IUpgradeReporter getUpgradeReporter() {
        return UpgradeReporter.getInstance();
    }

    /**
     * 初始化模块
     *
     * @param ctx       上下文
     * @param sharkHttp 网络接口
     * @param checkBit  检查位
     */
    public static void init(Context ctx, IShark sharkHttp, int checkBit) {
        // ctx must be non-null; only its application context is kept, and calling init again
        // overwrites all three values.
        AppContextHolder.appContext = ctx.getApplicationContext();
        SharkHolder.shark = sharkHttp;
        SharedState.checkBit = checkBit;
    }
}
