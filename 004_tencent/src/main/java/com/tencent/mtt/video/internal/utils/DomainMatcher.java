package com.tencent.mtt.video.internal.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Matches a host against domain patterns: "a.com" matches a.com and every sub-domain of it; a
 * pattern starting with "*." matches the sub-domains only.
 */
public class DomainMatcher {
    private final List<String> mDomains = new ArrayList<String>();

    public void addDomainList(ArrayList<String> domains) {
        if (domains == null) return;
        for (String d : domains) {
            if (d != null && d.trim().length() > 0) mDomains.add(d.trim().toLowerCase());
        }
    }

    public boolean isContainsDomain(String host) {
        if (host == null) return false;
        host = host.toLowerCase();
        for (String d : mDomains) {
            if (d.startsWith("*.")) {
                if (host.endsWith(d.substring(1))) return true;
            } else if (host.equals(d) || host.endsWith("." + d)) {
                return true;
            }
        }
        return false;
    }
}
