/*
 * Plain holder for the context and the IShark gateway, filled in through Builder.
 */
package com.tencent.tmf.conch.api;

import android.content.Context;

import com.tencent.tmf.shark.api.IShark;

/**
 * Settings of the cloud-command service: the app context and the gateway it talks through.
 */
public class ConchConfig {
    public Context mContext;
    public IShark mIShark;

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final ConchConfig config = new ConchConfig();

        Builder(Context context) {
            // Keeps the application context in place of the one passed in; a null context stays
            // null.
            config.mContext = context == null ? null : context.getApplicationContext();
        }

        public Builder setIShark(IShark shark) {
            config.mIShark = shark;
            return this;
        }

        /**
         * Returns the same object on every call, so later setters on this builder also change
         * configs already built.
         */
        public ConchConfig build() {
            return config;
        }
    }
}
