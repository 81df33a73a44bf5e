/*
 * Base class for one boot stage: a subclass carries out the stage in boot, and MiniqbBootManager
 * stores the returned flag through setBootResult so that bootSuccess can report it later. Each
 * stage also keeps the manager and the stage that was passed in as the previous one.
 */
package com.tencent.mtt.miniqb.framework;

public abstract class IMiniqbBootStatus {

    protected MiniqbBootManager mBootManager;

    protected boolean mBootSucc;
    protected IMiniqbBootStatus mPrevStatus;

    protected IMiniqbBootStatus(MiniqbBootManager bootManager, IMiniqbBootStatus prevStatus) {

        mBootManager = bootManager;
        mPrevStatus = prevStatus;
        // Starts false, so a stage reads as failed until the manager records the result of its
        // boot call.
        mBootSucc = false;
    }

    public boolean bootSuccess(){
        return mBootSucc;
    }

    protected void setBootResult(boolean succ){
        mBootSucc = succ;
    }

    protected IMiniqbBootStatus getPrevBootStatus() {

        return mPrevStatus;
    }

    /**
     * 具体阶段的启动承载,由具体负责此阶段启动的状态类实现
     */
    public abstract boolean boot(MiniqbBootBundle bootBundle);
}
