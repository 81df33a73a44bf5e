/*
 * Builds a shark instance from a Builder whose public fields hold its settings. The constructor
 * fills the required fields, chained setters or direct field writes change the rest, and build
 * passes the whole builder to Shark. IPListConfig supplies the command ids used for server address
 * lists and can be replaced through iplistConfig.
 */
package com.tencent.tmf.shark.api;

import android.content.Context;

/**
 * Builds a shark instance: new SharkFactory.Builder(context, outlet, serviceFactory)...build().
 * The builder's fields are the instance's settings; SharkImpl and its channels read them directly.
 */
public final class SharkFactory {

    private SharkFactory() {
    }

    /** Command ids of the server address list (pull request, push, push answer). */
    public static class IPListConfig {
        /**
         * The pull request and the push answer both use 152, and the server push uses 10152. A
         * subclass can override these.
         */
        public int pullIPListCmdId() {
            return 152;
        }

        public int scPushIPListCmdId() {
            return 10152;
        }

        public int csIPListPushResultCmdId() {
            return 152;
        }

        /** Whether the address list is pulled before the TCP first packet (cmd 997). */
        public boolean checkIPListBefore997() {
            return false;
        }
    }

    public static class Builder {
        public Context context;
        public ISharkOutlet sharkOutlet;
        public IServiceFactory serviceFactory;
        public IStorageCryptor storageCryptor;
        public String instanceName = "main";
        public String sharkPkg;
        public int serverType = SharkCommonConst.SERVER_TYPE_RELEASE;
        public boolean isMainShark = true;
        public boolean withTcpChannel = false;
        public boolean ipc2Main = false;
        public boolean runOnQueue = true;
        public boolean mergeSendTaskEnable = true;
        public boolean logEnable = true;
        public Object logImpl;
        /**
         * 4 * 1024 * 1024 = 4194304 bytes.
         */
        public int maxRespBytes = 4 * 1024 * 1024;
        /**
         * Fields without a setter, like these sizes and timings, are set by assigning them before
         * build.
         */
        public int maxReqBytes = 0;
        public int heartbeatIntervalSeconds = 270;
        public int keepAfterSendSeconds = 180;
        public int delayOnConnectedSeconds = 5;
        public int delayReconnectSeconds = 60;
        public long firstPkgMinIntervalMillis = 5000;
        public String guidSuffix = "";
        public boolean vidInBlockMode = false;
        public int alarmType = 0;
        public boolean heartBeatEnable = true;
        public boolean autoReconnectEnable = true;
        public boolean detectNetworkEnable = false;
        public boolean parallelConnectEnable = false;
        public long connectionAttemptDelayMillis = 250;
        /**
         * Each builder gets a fresh IPListConfig with the default command ids.
         */
        public IPListConfig iplistConfig = new IPListConfig();

        public Builder(Context context, ISharkOutlet sharkOutlet, IServiceFactory serviceFactory) {
            // Keeps the application context when there is one, else the given context. context
            // itself must not be null, because it is called here.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.sharkOutlet = sharkOutlet;
            this.serviceFactory = serviceFactory;
            // sharkPkg defaults to the package name of that context.
            this.sharkPkg = this.context.getPackageName();
        }

        public Builder instanceName(String instanceName) {
            this.instanceName = instanceName;
            return this;
        }

        public Builder serverType(int serverType) {
            this.serverType = serverType;
            return this;
        }

        public Builder storageCryptor(IStorageCryptor storageCryptor) {
            this.storageCryptor = storageCryptor;
            return this;
        }

        public Builder withTcpChannel(boolean withTcpChannel) {
            this.withTcpChannel = withTcpChannel;
            return this;
        }

        public Builder isMainShark(boolean isMainShark) {
            this.isMainShark = isMainShark;
            return this;
        }

        public Builder ipc2Main(boolean ipc2Main) {
            this.ipc2Main = ipc2Main;
            return this;
        }

        public Builder logEnable(boolean logEnable) {
            this.logEnable = logEnable;
            return this;
        }

        public Builder iplistConfig(IPListConfig iplistConfig) {
            this.iplistConfig = iplistConfig;
            return this;
        }

        public IShark build() {
            // Logger3.enabled is a static flag, so the last build decides logging for every
            // instance.
            shark.Logger3.enabled = logEnable;
            return new Shark(this);
        }
    }
}
