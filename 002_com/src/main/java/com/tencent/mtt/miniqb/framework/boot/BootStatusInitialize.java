/*
 * Boot state for the initialize step that does no work yet: boot() ignores its bundle and always
 * returns false, and only this package or subclasses can construct it.
 */
package com.tencent.mtt.miniqb.framework.boot;

import com.tencent.mtt.miniqb.framework.IMiniqbBootStatus;
import com.tencent.mtt.miniqb.framework.MiniqbBootBundle;
import com.tencent.mtt.miniqb.framework.MiniqbBootManager;

/**
 * 初始化启动状态
 */
public class BootStatusInitialize extends IMiniqbBootStatus {

    protected BootStatusInitialize(MiniqbBootManager bootManager, IMiniqbBootStatus prevBootStatus) {
        super(bootManager, prevBootStatus);
    }

    @Override
    public boolean boot(MiniqbBootBundle bootBundle) {
        return false;
    }

}
