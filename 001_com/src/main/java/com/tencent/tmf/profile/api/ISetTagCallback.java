package com.tencent.tmf.profile.api;

/**
 * Result of setting one custom tag: 0 ok, -997 no gateway, -998 bad argument, -999 no network,
 * -1001/-1002 gateway or server failure, else the server's code for the tag.
 */
public interface ISetTagCallback {
    void onResult(int resultCode);
}
