package com.tencent.tmf.push.api;

import android.content.Context;
import android.content.Intent;

/**
 * 自定义处理如何跳转到用户指定url
 */

public interface IOpenUrlForPush {

    /**
     * 获取打开url需要的intent
     * @param context
     * @param url
     * @return
     */
    public Intent getIntent2OpenUrl(Context context, String url);
}
