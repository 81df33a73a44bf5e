/*
 * Stores a context and, when run, passes it to MessageHandleService.a.
 */
package shark;

import android.content.Context;

import com.xiaomi.mipush.sdk.MessageHandleService;

public final class MessageServiceStarter implements Runnable {
    final Context context;

    public MessageServiceStarter(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        MessageHandleService.a(context);
    }
}
