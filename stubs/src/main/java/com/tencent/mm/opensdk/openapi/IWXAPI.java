/* Stand-in for the chat app's open SDK (com.tencent.mm.opensdk, the maker's pay service, not rebuilt): the chat app
 * is never installed here, so nothing is paid and no pay result ever arrives. */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
