/*
 * Holds one offline package entry in the JCE tagged binary format, with every field bound to a
 * fixed numeric tag from 0 to 17. writeTo and readFrom must use the same tag for each field, and
 * so must the peer that decodes or encodes this struct. Changing or reusing a tag breaks
 * compatibility with already-encoded data. Every tag is optional on both sides, so either side may
 * leave fields out.
 */
package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class OfflinePackageInfo extends JceStruct {
    public String strBid = "";

    public int bid = 0;

    public int version = 0;

    public int expire = 0;

    public int updateType = 0;

    public String bundleName = "";

    public String bundleUrl = "";

    public int bundleFlag = 0;

    public int bundleStatus = 0;

    public String bundleTag = "";

    public int bundleSize = 0;

    public String bundleHash = "";

    public int bundleId = 0;

    public int pkgType = 0;

    public String mainPath = "";

    public String fbBaseUrl = "";

    public int resCode = 0;

    public String appInfo = "";

    /**
     * Factory for a blank instance of this struct type.
     */
    @Override
    public final JceStruct newInit() {
        return new OfflinePackageInfo();
    }

    @Override
    public final void writeTo(JceOutputStream out) {
        // Only a null String is skipped, so an empty string is still written.
        if (null != strBid) {
            out.write(strBid, 0);
        }
        // Int fields equal to 0 are omitted, so on the wire a 0 cannot be told apart from an
        // absent field.
        if (0 != bid) {
            out.write(bid, 1);
        }
        if (0 != version) {
            out.write(version, 2);
        }
        if (0 != expire) {
            out.write(expire, 3);
        }
        if (0 != updateType) {
            out.write(updateType, 4);
        }
        if (null != bundleName) {
            out.write(bundleName, 5);
        }
        if (null != bundleUrl) {
            out.write(bundleUrl, 6);
        }
        if (0 != bundleFlag) {
            out.write(bundleFlag, 7);
        }
        if (0 != bundleStatus) {
            out.write(bundleStatus, 8);
        }
        if (null != bundleTag) {
            out.write(bundleTag, 9);
        }
        if (0 != bundleSize) {
            out.write(bundleSize, 10);
        }
        if (null != bundleHash) {
            out.write(bundleHash, 11);
        }
        if (0 != bundleId) {
            out.write(bundleId, 12);
        }
        if (0 != pkgType) {
            out.write(pkgType, 13);
        }
        if (null != mainPath) {
            out.write(mainPath, 14);
        }
        if (null != fbBaseUrl) {
            out.write(fbBaseUrl, 15);
        }
        if (0 != resCode) {
            out.write(resCode, 16);
        }
        if (null != appInfo) {
            out.write(appInfo, 17);
        }
    }

    @Override
    public final void readFrom(JceInputStream in) {
        // Strings are read without a fallback value, unlike the int fields below.
        strBid = in.readString(0, false);
        // The current value is passed as the fallback for an absent tag, so a freshly built object
        // keeps 0.
        bid = in.read(bid, 1, false);
        version = in.read(version, 2, false);
        expire = in.read(expire, 3, false);
        updateType = in.read(updateType, 4, false);
        bundleName = in.readString(5, false);
        bundleUrl = in.readString(6, false);
        bundleFlag = in.read(bundleFlag, 7, false);
        bundleStatus = in.read(bundleStatus, 8, false);
        bundleTag = in.readString(9, false);
        bundleSize = in.read(bundleSize, 10, false);
        bundleHash = in.readString(11, false);
        bundleId = in.read(bundleId, 12, false);
        pkgType = in.read(pkgType, 13, false);
        mainPath = in.readString(14, false);
        fbBaseUrl = in.readString(15, false);
        resCode = in.read(resCode, 16, false);
        appInfo = in.readString(17, false);
    }
}
