/*
 * Fetches update info for business ids into a callback; setMask does nothing unless overridden.
 */
package com.tencent.tmf.weboffline.api;

import java.util.List;

public abstract class IUpdateInfoGetter {
    public void setMask(int mask) {
    }

    public abstract void getUpdateInfo(List<String> bids, SimpleCallback<String> callback);
}
