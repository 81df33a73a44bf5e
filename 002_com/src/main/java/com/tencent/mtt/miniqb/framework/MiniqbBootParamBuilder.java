/*
 * Collects launch settings for the mini browser into one MiniqbBootParam through chained setters,
 * each writing one field and returning the builder. The builder owns a single param object created
 * up front, so build() hands out that same instance every time, and setters called after build()
 * still change it. build() is the only place a value is derived: it may override the window type
 * based on the entry id.
 */
package com.tencent.mtt.miniqb.framework;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.Map;

/**
 * 启动参数构建者
 */
public class MiniqbBootParamBuilder {
    private MiniqbBootParam mBootParam = null;

    public MiniqbBootParamBuilder() {
        this.mBootParam = new MiniqbBootParam("");
    }

    public MiniqbBootParamBuilder setEntryUrl(String strEntryUrl) {
        mBootParam.mEntryUrl = strEntryUrl;
        return this;
    }

    public MiniqbBootParamBuilder setEntryId(int nEntryId) {
        mBootParam.mEntryId = nEntryId;
        return this;
    }

    public MiniqbBootParamBuilder setFromWhere(String strFrom) {
        mBootParam.mFromWhere = strFrom;
        return this;
    }

    public MiniqbBootParamBuilder setNightMode(boolean bOn) {
        mBootParam.mIsNightMode = bOn;
        return this;
    }

    public MiniqbBootParamBuilder setFullScreen(boolean bFullScreen) {
        mBootParam.mFullScreenMode = bFullScreen;
        return this;
    }

    public MiniqbBootParamBuilder setAllowAutoDestroy(boolean bAllowAutoDestroy) {
        mBootParam.mAllowAutoDestroy = bAllowAutoDestroy;
        return this;
    }

    public MiniqbBootParamBuilder setWindowType(int nWindowType) {
        mBootParam.mWindowType = nWindowType;
        return this;
    }

    public MiniqbBootParamBuilder setWithAnimation(boolean bWithAnim) {
        mBootParam.mWithAnimation = bWithAnim;
        return this;
    }

    /**
     * Stores the caller's map reference as given, so later changes to that map show through the
     * param; the two map setters below do the same.
     */
    public MiniqbBootParamBuilder setImagesMap(Map<String, Bitmap> mapImages) {
        mBootParam.mImagesMap = mapImages;
        return this;
    }

    public MiniqbBootParamBuilder setGitImagesMap(Map<String, Boolean> mapGitImages) {
        mBootParam.mGitImageMap = mapGitImages;
        return this;
    }

    public MiniqbBootParamBuilder setImageResourceMap(Map<String, byte[]> mapImageResource) {
        mBootParam.mImagesResourceMap = mapImageResource;
        return this;
    }

    /***
     * 设置框架参数，所有参数都整理在Bundle里面
     * @param frameworkParam 框架参数
     * @return 构造者
     */
    public MiniqbBootParamBuilder setFrameworkParam(Bundle frameworkParam) {
        mBootParam.mBundle = frameworkParam;
        return this;
    }

    public MiniqbBootParam build() {
        // 入口ID在100到127之间时使用窗口类型1
        if (mBootParam.mEntryId >=100 && mBootParam.mEntryId <=127) {
            mBootParam.mWindowType = 1;
        }
        return mBootParam;
    }
}
