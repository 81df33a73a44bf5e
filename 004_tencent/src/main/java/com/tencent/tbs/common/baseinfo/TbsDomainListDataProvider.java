/*
 * Binds one request source to the shared video domain provider. Each getInstance call makes a new
 * small object, and each lookup returns a fresh copy from that provider.
 */
package com.tencent.tbs.common.baseinfo;

import java.util.ArrayList;

/**
 * The web core's domain lists of one request source.
 */
public class TbsDomainListDataProvider {
    private final int mReqSrc;

    private TbsDomainListDataProvider(int reqSrc) {
        mReqSrc = reqSrc;
    }

    public static TbsDomainListDataProvider getInstance(int reqSrc) {
        return new TbsDomainListDataProvider(reqSrc);
    }

    public ArrayList<String> getDomainList(int type) {
        return DomainListDataProvider.getVideoInstance().getDomainList(mReqSrc, type);
    }
}
