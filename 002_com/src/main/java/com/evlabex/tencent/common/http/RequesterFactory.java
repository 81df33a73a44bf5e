package com.evlabex.tencent.common.http;

/** Makes requests and requesters; the requester type and its flags choose nothing else here. */
public class RequesterFactory {
    public static MttRequestBase getMttRequestBase() {
        return new MttRequestBase();
    }

    public static Requester getRequester(int type) {
        return new Requester();
    }

    public static Requester getRequester(int type, int flags) {
        return new Requester();
    }
}
