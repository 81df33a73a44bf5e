/*
 * Holds a server address list with its expiry, and filters raw "host:port" strings into usable
 * entries. A list counts as usable while it has entries and either is the default or has not yet
 * expired.
 */
package com.tencent.tmf.shark.api;

import java.util.ArrayList;
import java.util.List;

import shark.IpStackUtil;

/**
 * A server address list ("host:port" entries) with the time until which it may be used.
 */
public class HIPListInfo {
    public long mValidTimeMills;
    public List<String> mHostPortList;
    public boolean mIsDefault;

    public HIPListInfo(long validTimeMills, List<String> hostPortList, boolean isDefault) {
        this.mValidTimeMills = validTimeMills;
        this.mHostPortList = hostPortList;
        this.mIsDefault = isDefault;
    }

    public boolean isValid() {
        return (mIsDefault || mValidTimeMills > System.currentTimeMillis())
            && mHostPortList != null && mHostPortList.size() > 0;
    }

    /** Keeps the "host:port" entries with a host and a port in 1..65535; isDomain allows names. */
    public static List<String> filterValidHostPort(List<String> hostPorts, boolean isDomain) {
        List<String> result = new ArrayList<String>();
        if (hostPorts == null) {
            return result;
        }
        for (String hostPort : hostPorts) {
            if (hostPort == null) {
                continue;
            }
            int colon = hostPort.lastIndexOf(':');
            // Splits at the last colon. Entries with no host before it (":80") or no port after it
            // ("host:") are skipped.
            if (colon <= 0 || colon == hostPort.length() - 1) {
                continue;
            }
            String host = hostPort.substring(0, colon).trim();
            // Without isDomain, only IPv4 or IPv6 literals pass; host names are skipped.
            if (!isDomain && !IpStackUtil.isIpv4Address(host) && !IpStackUtil.isIpv6Address(host)) {
                continue;
            }
            try {
                int port = Integer.parseInt(hostPort.substring(colon + 1).trim());
                if (port > 0 && port <= 65535) {
                    result.add(hostPort.trim());
                }
            } catch (NumberFormatException e) {
                // not a port: skipped
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "HIPListInfo{validTime=" + mValidTimeMills + ", hosts=" + mHostPortList + "}";
    }
}
