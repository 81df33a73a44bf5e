package com.tencent.tmf.shark.api;

/**
 * Handle of one sent request: the caller may cancel it while it waits; the channels mark its
 * state (0 waiting, 1 sending, 2 sent).
 */
public class SharkHandler {
    private volatile boolean cancel = false;
    private volatile int state = 0;
    public final int seqNo;

    public SharkHandler(int seqNo) {
        this.seqNo = seqNo;
    }

    public void cancel() {
        cancel = true;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
