/*
 * Copies the bid, version, update type and package type of a shark UpdateInfo into a plain object
 * that update callbacks receive. The static constants name the expected package-type and
 * update-type values.
 */
package com.tencent.tmf.weboffline.api.entitiy;

import shark.UpdateInfo;

public class UpdateEntity {

    public String bid = "";
    public int version = 0;
    public int updateType = 0;
    //包类型
    public static final int E_PKG_TYPE_MAIN = 0;
    public static final int E_PKG_TYPE_COMMON = 1;
    public int pkgType = 0;
    //大包更新
    public static final int E_UPDATE_TYPE_NORMAL = 1;
    //增量更新
    public static final int E_UPDATE_TYPE_INCR = 2;

    /**
     * Reads the fields of info directly, so a null info throws NullPointerException.
     */
    public UpdateEntity(UpdateInfo info) {
        this.bid = info.bid;
        this.version = info.version;
        this.updateType = info.updateType;
        this.pkgType = info.pkgType;
    }

    @Override
    public String toString() {
        return "UpdateEntity{" +
                "bid='" + bid + '\'' +
                ", version=" + version +
                ", updateType=" + updateType +
                ", pkgType=" + pkgType +
                '}';
    }
}
