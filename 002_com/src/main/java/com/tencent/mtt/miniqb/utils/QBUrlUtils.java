package com.tencent.mtt.miniqb.utils;

import com.evlabex.tencent.common.utils.UrlUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * URL rules of the mini browser on top of the shared UrlUtils: what the address bar takes as a
 * site, what the web view loads itself, and the browser-app links
 * ("mttbrowser://url=PAGE,key=value,...", also "qb://").
 */
public class QBUrlUtils extends UrlUtils {
    /** host.tld[:port][/...] with a letter top-level domain, or an IP address. */
    private static final Pattern CANDIDATE = Pattern.compile(
            "^(?:[a-z][a-z0-9+.-]*://)?(?:[a-z0-9-]+\\.)+(?:[a-z]{2,}|\\d{1,3})(?::\\d{1,5})?(?:[/?#].*)?$",
            Pattern.CASE_INSENSITIVE);
    private static final String[] SPECIAL = {"about:", "javascript:", "file://", "data:", "qb://", "mttbrowser://",
            "miniqb://", "localhost"};
    private static final String[] CORE_SCHEMES = {"http://", "https://", "file://", "ftp://", "about:", "javascript:",
            "data:", "blob:", "content://"};

    private static boolean startsWith(String url, String[] prefixes) {
        String lower = url.toLowerCase(Locale.ROOT);
        for (String p : prefixes) {
            if (lower.startsWith(p)) {
                return true;
            }
        }
        return false;
    }

    /** Links of the pages and schemes the address bar opens as they are, not as a search. */
    public static boolean isSpecialUrl(String url) {
        return url != null && startsWith(url.trim(), SPECIAL);
    }

    /** Text that looks like a site address. */
    public static boolean isCandidateUrl(String url) {
        return url != null && url.trim().length() > 0 && !url.trim().contains(" ")
                && (hasValidProtocal(url.trim()) || CANDIDATE.matcher(url.trim()).matches());
    }

    /** The loadable form of typed text (scheme added); null when it is no address. */
    public static String resolvValidUrl(String url) {
        if (url == null) {
            return null;
        }
        String s = url.trim();
        if (hasValidProtocal(s)) {
            return s;
        }
        return isCandidateUrl(s) ? "http://" + s : null;
    }

    public static boolean isRemoteUrl(String url) {
        return url != null && (isHttpUrl(url) || isHttpsUrl(url) || url.toLowerCase(Locale.ROOT).startsWith("ftp://"));
    }

    /** Schemes the web view loads itself; others go to the system. */
    public static boolean urlSupportedByX5Core(String url) {
        return url != null && startsWith(url.trim(), CORE_SCHEMES);
    }

    /** A browser-app link carrying a page ("url=" first). */
    public static boolean isWxUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase(Locale.ROOT);
        return lower.startsWith("mttbrowser://url=") || lower.startsWith("qb://url=");
    }

    /** The page of a browser-app link. */
    public static String getWxUrl(String url) {
        return getWxParamFormUrl(url).get("url");
    }

    /** The key=value pairs of a browser-app link (the page itself may hold commas: it runs to the first ",key="). */
    public static Map<String, String> getWxParamFormUrl(String url) {
        Map<String, String> params = new HashMap<String, String>();
        if (url == null) {
            return params;
        }
        int start = url.indexOf("://");
        String body = start < 0 ? url : url.substring(start + 3);
        String[] parts = body.split(",(?=[A-Za-z_]+=)");
        for (String part : parts) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(part.substring(0, eq).trim(), part.substring(eq + 1));
            }
        }
        return params;
    }
}
