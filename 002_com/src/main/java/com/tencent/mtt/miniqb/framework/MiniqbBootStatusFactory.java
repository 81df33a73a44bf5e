/*
 * Maps a numeric boot status id to a status object bound to the boot manager. Only id 0 is
 * handled, giving a BootStatusPreInit linked to the manager's current previous status; every other
 * id returns null, so callers must check the result.
 */
package com.tencent.mtt.miniqb.framework;

import com.tencent.mtt.miniqb.framework.boot.BootStatusPreInit;

/**
 * 启动状态的工厂類
 */
public class MiniqbBootStatusFactory {
    private MiniqbBootManager mBootManager = null;

    public MiniqbBootStatusFactory(MiniqbBootManager bootManager) {
        this.mBootManager = bootManager;
    }

    /***
     * 生成一个Status
     * @param nBootStatusId status id
     * @return IMiniqbBootStatus对象
     */
    public IMiniqbBootStatus createBootStatus(int nBootStatusId) {
        IMiniqbBootStatus objBootStatus = null;
        switch (nBootStatusId) {
            //准备状态
            case 0:
                objBootStatus = new BootStatusPreInit(mBootManager, mBootManager.getPrevBootStatus());
                break;
            default:
                break;
        }
        return objBootStatus;
    }
}
