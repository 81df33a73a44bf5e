package com.tencent.tmf.push.api;

public interface ICustomNCReporter {

    /**
     * notification show
     */
    public static final int NC_EVENT_SHOW = 2;

    /**
     * notification click
     */
    public static final int NC_EVENT_CLICK = 3;

    /**
     * notification clear
     */
    public static final int NC_EVENT_CLEAR = 4;

    /**
     * notification cancel by app
     */
    public static final int NC_EVENT_APP_CANCEL = 5;

    /**
     * eventType takes one of the NC_EVENT_ values above, 2 to 5.
     */
    public void reportNCEvent(TMFPushMessage msg, int eventType);

}
