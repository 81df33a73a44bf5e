package com.evlabex.tencent.common.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.net.InetAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

/** URL tests and pieces: scheme checks, host, path, query parameters, redirects, download file names. */
public class UrlUtils {
    private static final Pattern IP_PATTERN = Pattern.compile(
            "^(?:[a-zA-Z][a-zA-Z0-9+.-]*://)?((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(:\\d{1,5})?([/?#].*)?$");
    private static final String[] VALID_PROTOCOLS = {"http://", "https://", "file://", "ftp://", "rtsp://", "mms://",
            "qb://", "mttbrowser://", "miniqb://", "javascript:", "data:", "about:", "tel:", "sms:", "mailto:",
            "wtai://", "content://"};

    private static boolean startsWithIgnoreCase(String url, String prefix) {
        return url != null && url.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    public static boolean isHttpUrl(String url) {
        return startsWithIgnoreCase(url, "http://");
    }

    public static boolean isHttpsUrl(String url) {
        return startsWithIgnoreCase(url, "https://");
    }

    public static boolean isWebUrl(String url) {
        return isHttpUrl(url) || isHttpsUrl(url);
    }

    public static boolean isFileUrl(String url) {
        return startsWithIgnoreCase(url, "file://");
    }

    public static boolean isRtspUrl(String url) {
        return startsWithIgnoreCase(url, "rtsp://");
    }

    public static boolean isBrokerUrl(String url) {
        return startsWithIgnoreCase(url, "mttbrowser://") || startsWithIgnoreCase(url, "qb://");
    }

    public static boolean isJavascript(String url) {
        return startsWithIgnoreCase(url, "javascript:");
    }

    public static boolean isTelUrl(String url) {
        return startsWithIgnoreCase(url, "tel:");
    }

    public static boolean isWtaiUrl(String url) {
        return startsWithIgnoreCase(url, "wtai://");
    }

    public static boolean isMailUrl(String url) {
        return startsWithIgnoreCase(url, "mailto:");
    }

    public static boolean isSmsUrl(String url) {
        return startsWithIgnoreCase(url, "sms:") || startsWithIgnoreCase(url, "smsto:");
    }

    public static boolean isDataBase64Url(String url) {
        return startsWithIgnoreCase(url, "data:") && url.contains(";base64,");
    }

    /** A page-internal link: "#..." or "javascript:" without a target. */
    public static boolean isAnchorUrl(String url) {
        return url != null && url.startsWith("#");
    }

    /** The browser's own cached pages: "about:" and "qb://" urls. */
    public static boolean isSecurityCacheUrl(String url) {
        return startsWithIgnoreCase(url, "about:") || startsWithIgnoreCase(url, "qb://");
    }

    public static boolean isIpUrl(String url) {
        return url != null && IP_PATTERN.matcher(url.trim()).matches();
    }

    public static boolean hasValidProtocal(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        for (String p : VALID_PROTOCOLS) {
            if (startsWithIgnoreCase(url, p)) {
                return true;
            }
        }
        return false;
    }

    /** The address of a "mailto:" url. */
    public static String getMailUrl(String url) {
        if (!isMailUrl(url)) {
            return url;
        }
        String s = url.substring("mailto:".length());
        int q = s.indexOf('?');
        return q >= 0 ? s.substring(0, q) : s;
    }

    /** "scheme://" of the url, null if it has none. */
    public static String getSchema(String url) {
        if (url == null) {
            return null;
        }
        int i = url.indexOf("://");
        return i > 0 ? url.substring(0, i + 3).toLowerCase(Locale.ROOT) : null;
    }

    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String s = url.trim();
        int start = s.indexOf("://");
        start = start < 0 ? 0 : start + 3;
        int end = s.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int i = s.indexOf(c, start);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        String host = s.substring(start, end);
        int at = host.lastIndexOf('@');
        if (at >= 0) {
            host = host.substring(at + 1);
        }
        int colon = host.lastIndexOf(':');
        if (colon >= 0 && host.indexOf(']') < colon) {
            host = host.substring(0, colon);
        }
        return host;
    }

    /** The path after the host, without leading '/', query or anchor. */
    public static String getPath(String url) {
        if (url == null) {
            return null;
        }
        int start = url.indexOf("://");
        start = start < 0 ? 0 : start + 3;
        int slash = url.indexOf('/', start);
        if (slash < 0) {
            return "";
        }
        String path = url.substring(slash + 1);
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        int h = path.indexOf('#');
        return h >= 0 ? path.substring(0, h) : path;
    }

    /** The url up to its path: scheme and host with port. */
    public static String stripPath(String url) {
        if (url == null) {
            return null;
        }
        int start = url.indexOf("://");
        start = start < 0 ? 0 : start + 3;
        int slash = url.indexOf('/', start);
        return slash < 0 ? url : url.substring(0, slash);
    }

    public static String stripAnhcor(String url) {
        if (url == null) {
            return null;
        }
        int i = url.indexOf('#');
        return i >= 0 ? url.substring(0, i) : url;
    }

    /** Drops a browser-private prefix such as "qb://ext/read?url=" to leave the page url. */
    public static String deleteCustomPrefix(String url) {
        if (url == null) {
            return null;
        }
        int i = url.indexOf("url=");
        if (startsWithIgnoreCase(url, "qb://") && i > 0) {
            return Uri.decode(url.substring(i + 4));
        }
        return url;
    }

    /** Trims the url and adds "http://" when it has no scheme. */
    public static String prepareUrl(String url) {
        if (url == null) {
            return null;
        }
        String s = url.trim();
        if (s.length() == 0) {
            return s;
        }
        return hasValidProtocal(s) || s.contains("://") ? s : "http://" + s;
    }

    /** Resolves a (redirect) location against the url it came from. */
    public static String resolveBase(String base, String location) {
        if (location == null) {
            return base;
        }
        try {
            return URI.create(base).resolve(location.trim().replace(" ", "%20")).toString();
        } catch (Exception e) {
            return location;
        }
    }

    /** The query parameters of the url, keys lower-case as written. */
    public static HashMap<String, String> getUrlParam(String url) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (url == null) {
            return map;
        }
        int q = url.indexOf('?');
        if (q < 0) {
            return map;
        }
        String query = url.substring(q + 1);
        int h = query.indexOf('#');
        if (h >= 0) {
            query = query.substring(0, h);
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            } else if (pair.length() > 0) {
                map.put(pair, "");
            }
        }
        return map;
    }

    /** The IP address the url's host resolves to, null if it does not resolve. */
    public static String getDomainIp(String url) {
        try {
            String host = getHost(url);
            if (host == null) {
                return null;
            }
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return null;
        }
    }

    /** The name a download gets from its Content-Disposition, url and mime type. */
    public static String guessFileName(String url, String contentDisposition, String mimeType) {
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }
}
