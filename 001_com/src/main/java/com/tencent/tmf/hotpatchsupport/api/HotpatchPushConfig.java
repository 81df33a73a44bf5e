/*
 * Holds the context, IShark and hotpatch listener that HotpatchPushService hands on. They are
 * collected by a Builder, which throws if the context is null when it is created and if the IShark
 * is null when build is called.
 */
package com.tencent.tmf.hotpatchsupport.api;

import android.content.Context;

import com.tencent.tmf.hotpatch.api.HotPatchManager;
import com.tencent.tmf.shark.api.IShark;

public class HotpatchPushConfig {
    public Context mContext;
    public IShark mIShark;
    public HotPatchManager.HotpatchListener mHotpatchListener;

    public static Builder builder(Context context) {
        if (context == null) {
            throw new RuntimeException("context can not be null");
        }
        return new Builder(context);
    }

    public static class Builder {
        private Context context;
        private IShark iShark;
        private HotPatchManager.HotpatchListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setIShark(IShark iSharkObj) {
            this.iShark = iSharkObj;
            return this;
        }

        public Builder setHotPatchListener(HotPatchManager.HotpatchListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The listener is never checked and may stay null. The public fields of the built config
         * can still be reassigned afterwards.
         */
        public HotpatchPushConfig build() {
            if (iShark == null) {
                throw new RuntimeException("SharkNet can not be null");
            }
            return new HotpatchPushConfig(this);
        }
    }

    private HotpatchPushConfig(Builder builder) {
        mContext = builder.context;
        mIShark = builder.iShark;
        mHotpatchListener = builder.listener;
    }
}
