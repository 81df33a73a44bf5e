/*
 * Mutable holder for one available upgrade: download URL, title, content text, version name, build
 * number and upgrade type, filled through setters after the no-argument constructor and read back
 * through getters.
 */
package com.tencent.tmf.upgrade.api;

public class UpgradeInfo {

    public UpgradeInfo() {
    }

    private String apkUrl;

    private String title;

    private String content;

    private String versionName;

    private int buildNo;

    /**
     * Nothing here checks this against the two type constants below; an unset object keeps 0.
     */
    private int type;

    public static final int UPGRADE_TYPE_NORMAL = 1;

    public static final int UPGRADE_TYPE_FORCED = 2;

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getBuildNo() {
        return buildNo;
    }

    public void setBuildNo(int buildNo) {
        this.buildNo = buildNo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Any type other than 1 prints as UPGRADE_TYPE_FORCED, so an unset type of 0 also shows as
        // forced; null strings print as "null".
        return "versionName=" + versionName + ",buildNo=" + buildNo + ",title=" + title + ",content=" + content + ",type=" + (type == UPGRADE_TYPE_NORMAL ?
                "UPGRADE_TYPE_NORMAL" : "UPGRADE_TYPE_FORCED") + ",apkUrl="
                + apkUrl;
    }
}
