/* Stand-in for the chat app's open SDK (com.tencent.mm.opensdk, the maker's library, not served). The chat app is not
 * installed here: no intent ever carries its request or answer. */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }
        };
    }
}
