/*
 * Keeps one app-wide payment-result listener and passes each PayMessage to it; registering
 * replaces any earlier listener.
 */
package com.garrevio.feportal.wxapi;

public class FePayManager {
    private FePayCallBack fePayCallBack;

    static final class InstanceHolder {
        private static final FePayManager INSTANCE = new FePayManager();

        private InstanceHolder() {
        }
    }

    public static FePayManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public interface FePayCallBack {
        void onResponse(PayMessage message);
    }

    public void registerResponse(FePayCallBack fePayCallBack) {
        this.fePayCallBack = fePayCallBack;
    }

    public void execute(PayMessage payMessage) {
        // Copied to a local so the null check and the call see the same listener; with none
        // registered the message is dropped.
        FePayCallBack fePayCallBack = this.fePayCallBack;
        if (fePayCallBack != null) {
            fePayCallBack.onResponse(payMessage);
        }
    }
}
