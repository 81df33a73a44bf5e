/*
 * Keeps the domain lists in one process-wide instance, keyed by request source and type joined as
 * reqSrc_type, for example 2_122. Lists are copied on both store and fetch under the instance
 * lock, so a caller's list is never the stored one. isUrlInDomainList builds a matcher from a
 * fresh copy on each call and checks the URL's host against it.
 */
package com.tencent.tbs.common.baseinfo;

import com.evlabex.tencent.common.utils.UrlUtils;
import com.tencent.mtt.video.internal.utils.DomainMatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Domain lists by request source and list type (e.g. 122 download-disabled sites, 191 live stat
 * sites, 218 no live recommendations). The host fills them; an empty list matches nothing.
 */
public class DomainListDataProvider {
    private static DomainListDataProvider sVideoInstance;
    private final Map<String, ArrayList<String>> mLists = new HashMap<String, ArrayList<String>>();

    protected DomainListDataProvider() {
    }

    public static synchronized DomainListDataProvider getVideoInstance() {
        if (sVideoInstance == null) sVideoInstance = new DomainListDataProvider();
        return sVideoInstance;
    }

    public synchronized void setDomainList(int reqSrc, int type, ArrayList<String> domains) {
        // Because the argument is copied, later changes to the caller's list do not affect the
        // stored one; a null list throws.
        mLists.put(reqSrc + "_" + type, new ArrayList<String>(domains));
    }

    public synchronized ArrayList<String> getDomainList(int reqSrc, int type) {
        ArrayList<String> list = mLists.get(reqSrc + "_" + type);
        return list != null ? new ArrayList<String>(list) : new ArrayList<String>();
    }

    public boolean isUrlInDomainList(int reqSrc, int type, String url) {
        DomainMatcher matcher = new DomainMatcher();
        matcher.addDomainList(getDomainList(reqSrc, type));
        return matcher.isContainsDomain(UrlUtils.getHost(url));
    }
}
