/*
 * Wraps the IConchService returned by ConchServiceImpl.getInstance and forwards each call to it
 * unchanged. getJceStruct is a static helper that decodes a command's params with JceStructUtil.
 */
package com.tencent.tmf.conch.api;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.shark.api.JceStructUtil;

import java.util.List;

import shark.ConchServiceImpl;

/**
 * Entry of the cloud-command service: every instance hands on to the one ConchServiceImpl.
 */
public class ConchService implements IConchService {
    private final IConchService impl;

    private ConchService(IConchService impl) {
        this.impl = impl;
    }

    /**
     * Each call makes a new wrapper around whatever getInstance returns for this config.
     */
    public static ConchService with(ConchConfig config) {
        return new ConchService(ConchServiceImpl.getInstance(config));
    }

    /** The command's arguments decoded into jceStruct (null when it has none). */
    public static <T extends JceStruct> T getJceStruct(ConchPushInfo info, T jceStruct, boolean newJce) {
        // Returns null, not the passed struct, when the info or its command is missing.
        if (info == null || info.mConch == null) {
            return null;
        }
        // newJce is passed on unchanged to JceStructUtil.
        return JceStructUtil.getJceStruct(info.mConch.params, jceStruct, newJce);
    }

    @Override
    public void registerConchPush(int cmdId, IConchPushListener listener) {
        impl.registerConchPush(cmdId, listener);
    }

    /**
     * The list forms forward the whole list in a single call.
     */
    @Override
    public void registerConchPush(List<Integer> cmdIds, IConchPushListener listener) {
        impl.registerConchPush(cmdIds, listener);
    }

    @Override
    public void unRegisterConchPush(int cmdId) {
        impl.unRegisterConchPush(cmdId);
    }

    @Override
    public void unRegisterConchPush(List<Integer> cmdIds) {
        impl.unRegisterConchPush(cmdIds);
    }

    /**
     * All six values pass through unchanged.
     */
    @Override
    public void reportConchResult(long taskId, long taskSeqno, int cmdId, int conchSeqno, int phase, int result) {
        impl.reportConchResult(taskId, taskSeqno, cmdId, conchSeqno, phase, result);
    }

    @Override
    public void pullConch() {
        impl.pullConch();
    }

    @Override
    public void pullConch(int cmdId) {
        impl.pullConch(cmdId);
    }
}
