package com.tencent.mtt.miniqb.basemodule.utils;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of host patterns: "*" matches every string, "*.a.com" or ".a.com" a.com and its
 * subdomains, any other entry that exact host. A string is matched by its host when it is a URL.
 */
public class StringMatcher {
    private final List<String> mEntries = new ArrayList<String>();

    public void addString(String s) {
        if (s != null && s.length() > 0) {
            mEntries.add(s.toLowerCase());
        }
    }

    public boolean isContainsString(String s) {
        if (s == null) {
            return mEntries.contains("*");
        }
        String host = s.toLowerCase();
        if (host.contains("://")) {
            String h = Uri.parse(host).getHost();
            if (h != null) {
                host = h;
            }
        }
        for (String e : mEntries) {
            if (e.equals("*") || e.equals(host)) {
                return true;
            }
            String suffix = e.startsWith("*.") ? e.substring(1) : e.startsWith(".") ? e : null;
            if (suffix != null && (host.endsWith(suffix) || host.equals(suffix.substring(1)))) {
                return true;
            }
        }
        return false;
    }
}
