/*
 * Turns a push message's click URL into an Intent for FeWebViewActivity, carrying the URL in the
 * "data" extra, or returns null when the URL is null or empty.
 */
package com.garrevio.feportal.component.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garrevio.feportal.business.base.FeWebViewActivity;
import com.tencent.tmf.push.api.IOpenUrlForPush;

/**
 * 自定义 Push 消息点击跳转信息实现类
 */
public class OpenUrlForPushImpl implements IOpenUrlForPush {

    /**
     * 获取 Intent
     *
     * @param context Context
     * @param url     跳转地址
     * @return Intent
     */
    @Override
    public Intent getIntent2OpenUrl(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(context, FeWebViewActivity.class);
            intent.putExtra("data", url);
            // NEW_TASK lets the caller start this Intent from a Context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }
        return null;
    }

}
