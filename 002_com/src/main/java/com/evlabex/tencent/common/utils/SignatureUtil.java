package com.evlabex.tencent.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.util.Arrays;

/** Compares the signatures of an APK with the installed package of the same name. */
public class SignatureUtil {
    public static final int SIGNATURE_DIFFERENT = 0;
    public static final int SIGNATURE_SAME = 1;
    public static final int SIGNATURE_UNKNOWN = -1;

    public static PackageInfo getInstalledPKGInfo(String packageName, Context context, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (Exception e) {
            return null;
        }
    }

    /** 1 if the archive's signatures equal the installed package's, 0 if they differ, -1 if either is unknown. */
    public static int checkSignature(PackageInfo archiveInfo, Context context) {
        if (archiveInfo == null || archiveInfo.signatures == null) {
            return SIGNATURE_UNKNOWN;
        }
        PackageInfo installed = getInstalledPKGInfo(archiveInfo.packageName, context, PackageManager.GET_SIGNATURES);
        if (installed == null || installed.signatures == null) {
            return SIGNATURE_UNKNOWN;
        }
        Signature[] a = archiveInfo.signatures;
        Signature[] b = installed.signatures;
        return Arrays.equals(a, b) ? SIGNATURE_SAME : SIGNATURE_DIFFERENT;
    }
}
