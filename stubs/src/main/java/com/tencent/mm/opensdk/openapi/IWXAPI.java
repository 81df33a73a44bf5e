/* Stand-in for the chat app's open SDK (com.tencent.mm.opensdk, the maker's library, not served). */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    /** Hands the chat app's request or answer carried by the intent to the handler; false when it carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
