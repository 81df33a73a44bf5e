/*
 * Holds the result of a safety check as a JCE struct of twenty-two fields under tags 0 to 21.
 * writeTo always writes the int and long fields and writes the strings and the description bytes
 * only when they are non-null. readFrom reads every tag as optional, so strings and the byte array
 * come back null when absent, while numbers keep their current value.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** Answer of a safety check: level, type and description, and for APKs the safe package to offer. Fields are tagged in the order listed. */
public final class BrokerSecurityResponse extends JceStruct {
    public int iSecurityLevel = 0;
    public String strSecurityType = "";
    /**
     * Kept as raw bytes; this struct does not decode them into text.
     */
    public byte[] vDetailDescription = null;
    public String strApkUrl = "";
    public int iApkCode = 0;
    public String strYybApkName = "";
    public String strAppPkgName = "";
    public String strOriginalAppVersion = "";
    public String strAppVersion = "";
    public int iPkgType = 0;
    public int iPkgSwitch = 0;
    public String strMarketPkgName = "";
    public String strBackupUrl = "";
    public String apkIconUrl = "";
    /**
     * Sizes are longs and are written as JCE longs, so values beyond the int range survive a round
     * trip.
     */
    public long iPkgSize = 0;
    public String appName = "";
    public int iSecuritySubLevel = 0;
    public String strSiteDesc = "";
    public String strYybApkUrl = "";
    public long iYybApkSize = 0;
    public int iSecurityFlag = 0;
    public String sSecurityInfoUrl = "";

    /**
     * One-byte prototype that only marks tag 2 as a byte array for readFrom.
     */
    static byte[] cache_vDetailDescription = new byte[]{0};

    @Override
    public void writeTo(JceOutputStream _os) {
        // The level is always written first, so a reader finds it even when every string is null.
        _os.write(iSecurityLevel, 0);
        if (strSecurityType != null) {
            _os.write(strSecurityType, 1);
        }
        if (vDetailDescription != null) {
            _os.write(vDetailDescription, 2);
        }
        if (strApkUrl != null) {
            _os.write(strApkUrl, 3);
        }
        _os.write(iApkCode, 4);
        if (strYybApkName != null) {
            _os.write(strYybApkName, 5);
        }
        if (strAppPkgName != null) {
            _os.write(strAppPkgName, 6);
        }
        if (strOriginalAppVersion != null) {
            _os.write(strOriginalAppVersion, 7);
        }
        if (strAppVersion != null) {
            _os.write(strAppVersion, 8);
        }
        _os.write(iPkgType, 9);
        _os.write(iPkgSwitch, 10);
        if (strMarketPkgName != null) {
            _os.write(strMarketPkgName, 11);
        }
        if (strBackupUrl != null) {
            _os.write(strBackupUrl, 12);
        }
        if (apkIconUrl != null) {
            _os.write(apkIconUrl, 13);
        }
        // Tags must be written in ascending order, as here, because readFrom scans forward for
        // each tag in turn.
        _os.write(iPkgSize, 14);
        if (appName != null) {
            _os.write(appName, 15);
        }
        _os.write(iSecuritySubLevel, 16);
        if (strSiteDesc != null) {
            _os.write(strSiteDesc, 17);
        }
        if (strYybApkUrl != null) {
            _os.write(strYybApkUrl, 18);
        }
        _os.write(iYybApkSize, 19);
        _os.write(iSecurityFlag, 20);
        if (sSecurityInfoUrl != null) {
            _os.write(sSecurityInfoUrl, 21);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Every read passes false, so a missing tag never throws; for example, a response carrying
        // only tags 0 and 1 leaves iApkCode at 0 and strApkUrl null.
        iSecurityLevel = _is.read(iSecurityLevel, 0, false);
        strSecurityType = _is.readString(1, false);
        // Null when tag 2 is absent, so check before reading its bytes.
        vDetailDescription = _is.read(cache_vDetailDescription, 2, false);
        strApkUrl = _is.readString(3, false);
        iApkCode = _is.read(iApkCode, 4, false);
        strYybApkName = _is.readString(5, false);
        strAppPkgName = _is.readString(6, false);
        strOriginalAppVersion = _is.readString(7, false);
        strAppVersion = _is.readString(8, false);
        iPkgType = _is.read(iPkgType, 9, false);
        iPkgSwitch = _is.read(iPkgSwitch, 10, false);
        strMarketPkgName = _is.readString(11, false);
        strBackupUrl = _is.readString(12, false);
        apkIconUrl = _is.readString(13, false);
        iPkgSize = _is.read(iPkgSize, 14, false);
        appName = _is.readString(15, false);
        iSecuritySubLevel = _is.read(iSecuritySubLevel, 16, false);
        strSiteDesc = _is.readString(17, false);
        strYybApkUrl = _is.readString(18, false);
        iYybApkSize = _is.read(iYybApkSize, 19, false);
        iSecurityFlag = _is.read(iSecurityFlag, 20, false);
        sSecurityInfoUrl = _is.readString(21, false);
    }
}
