package com.evlabex.tencent.common.utils;

import android.os.Build;

/**
 * CPU family of the device, by the codes the decoder plugin ships libraries for: 18 arm64, 17 armv7
 * with NEON, 9 armv7 with VFP, -2 armv6, 6 x86 with SSE3, 0 unknown.
 */
public class CpuInfoUtils {
    public static int getCPUType() {
        String abi = Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        if (abi.startsWith("arm64")) return 18;
        if (abi.startsWith("armeabi-v7a")) return 17;
        if (abi.equals("armeabi")) return -2;
        if (abi.startsWith("x86")) return 6;
        return 0;
    }

    public static boolean isSupportedCPU() {
        return getCPUType() != 0;
    }
}
