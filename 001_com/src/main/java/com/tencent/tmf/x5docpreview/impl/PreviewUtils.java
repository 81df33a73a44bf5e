/*
 * Stateless static helpers used by the preview code: network availability and type, free external
 * storage, an MD5 hex string, file names derived from a Content-Disposition header or a URL, the
 * download directory, and a URL's file extension. The only shared state is one precompiled
 * Content-Disposition pattern. getFileName and guessFileName are independent ways to name a file:
 * the first trims names to 64 characters and falls back to an MD5 of the URL, while the second
 * always appends an extension guessed from the MIME type.
 */
package com.tencent.tmf.x5docpreview.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.smtt.sdk.MimeTypeMap;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PreviewUtils {

    /**
     * Returns 0 for no active network or an unlisted type, 1 for Wi-Fi, WiMAX or Ethernet, and 2,
     * 3 or 4 for the mobile generations marked below.
     */
    public static int checkNetworkType(Context context) {
        int netType = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        switch (nType) {
            case ConnectivityManager.TYPE_MOBILE:
                int nSubType = networkInfo.getSubtype();
                switch (nSubType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        netType = 4; // 2g network
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        netType = 2; // 4g network
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        netType = 3; // 3g network
                        break;
                }
                // A mobile subtype not listed above, such as HSDPA, leaves netType at 0.
                break;
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_WIMAX:
            case ConnectivityManager.TYPE_ETHERNET:
                netType = 1;
                break;
        }
        return netType;
    }

    /**
     * judge whether a network connection is available
     *
     * @param context Context
     * @return boolean
     */
    public static boolean checkNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     *
     * 获取可用存储
     */
    public static long getAvailableStorage() {
        long size = 0;
        try {
            StatFs mStat = new StatFs(Environment.getExternalStorageDirectory()
                    .toString());
            // The long variants are used from API 18, and the older path casts before multiplying,
            // so large volumes do not overflow int. For example, 1,000,000 free blocks of 4096
            // bytes give 4,096,000,000.
            size = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? mStat.getAvailableBlocksLong()
                    * mStat.getBlockSizeLong() : (long) mStat.getAvailableBlocks()
                    * mStat.getBlockSize();
        } catch (RuntimeException ex) {
            // A StatFs failure also yields 0, so callers cannot tell it apart from a full volume.
            return 0;
        }
        return size;
    }

    /**
     * 获取字符串的md5值
     */
    public static String md5(String string) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(string.getBytes());
            // The digest is read as a positive number, and toString(16) drops leading zeros, so a
            // digest starting with byte 0x0f yields a string starting with "f" and shorter than 32
            // characters.
            return new BigInteger(1, messageDigest.digest()).toString(16);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Backreference \1 makes the closing quote match the opening one, and $ requires the name to
     * end the header. "attachment; filename="a.pdf"" gives a.pdf in group 2, while an "inline"
     * header does not match.
     */
    private static final Pattern CONTENT_DISPOSITION_PATTERN =
            Pattern.compile("attachment;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*$",
                    Pattern.CASE_INSENSITIVE);

    public static String getFileName(String contentDisposition, String url) {
        try {
            String fileName = getFileNameFromDisposition(contentDisposition);
            if (TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                fileName = uri.getPath().substring(uri.getPath().lastIndexOf('/') + 1);
            }
            if (!TextUtils.isEmpty(fileName) && fileName.length() > 64) {
                // Keeps the last 64 characters rather than the first, so the extension survives
                // the cut.
                fileName = fileName.substring(fileName.length() - 64, fileName.length());
            }
            return TextUtils.isEmpty(fileName) ? md5(url) : fileName;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String getFileNameFromDisposition(String contentDisposition) {
        if (TextUtils.isEmpty(contentDisposition)) {
            return "";
        }
        // Matches greedily, so it takes the name after the last "filename=". For example,
        // attachment; filename="A.PDF"; size=10 gives "A.PDF", without quotes or later parameters.
        String pat = ".*filename\\s*=\\s*(?:\"([^\"]*)\"|([^;]*))";
        Pattern r = Pattern.compile(pat, Pattern.CASE_INSENSITIVE);
        Matcher m = r.matcher(contentDisposition);
        if (m.find()) {
            // Group 1 holds a quoted name and group 2 an unquoted one, which stops before any ';'
            // and is trimmed, so "filename= a.pdf ; x" gives "a.pdf".
            return m.group(1) != null ? m.group(1) : m.group(2).trim();
        }
        return "";
    }

    public static boolean isSdExist() {
        // Only MEDIA_MOUNTED counts, so a read-only mount falls back to internal storage.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String getDownloadDir(Context contex, String relPath) {
        // Uses the app's external Downloads folder when storage is mounted, otherwise the internal
        // files folder. The result always ends in a separator, e.g. relPath "docs" gives
        // <base>/docs/.
        String dir = isSdExist() ? contex.getExternalFilesDir(
                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                + File.separator + relPath + File.separator
                : contex.getFilesDir().getAbsolutePath()
                + File.separator + relPath + File.separator;
        return dir;
    }

    public static String getFileType(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String[] tmp = url.split("\\?");
        if (TextUtils.isEmpty(tmp[0])) {
            return "";
        }
        int dotIndex = tmp[0].lastIndexOf('.');
        if (dotIndex > -1) {
            return tmp[0].substring(dotIndex + 1);
        }
        return "";
    }

    /**
     * Guesses canonical filename that a download would have, using
     * the URL and contentDisposition. File extension, if not defined,
     * is added based on the mimetype
     * @param url Url to the content
     * @param contentDisposition Content-Disposition HTTP header or null
     * @param mimeType Mime-type of the content or null
     *
     * @return suggested filename
     */
    public static final String guessFileName(String url, String contentDisposition,
                                              String mimeType) {
        String filename = null;
        String extension = null;

        // Try the content disposition first
        if (contentDisposition != null) {
            // Only a path-free last segment of the header name is kept, so "dir/a.pdf" becomes
            // "a.pdf".
            filename = parseContentDisposition(contentDisposition);
            if (filename != null) {
                int index = filename.lastIndexOf('/') + 1;
                if (index > 0) {
                    filename = filename.substring(index);
                }
            }
        }

        // If all the other http-related approaches failed, use the plain uri
        if (filename == null) {
            String decodedUrl = Uri.decode(url);
            if (decodedUrl != null) {
                // A '?' at index 0 is not treated as a query start, since only positive indexes
                // are cut.
                int queryIndex = decodedUrl.indexOf('?');
                // If there is a query string strip it
                if (queryIndex > 0) {
                    decodedUrl = decodedUrl.substring(0, queryIndex);
                }
                // A URL ending in '/' has no last segment, so filename stays null and the generic
                // name is used.
                if (!decodedUrl.endsWith("/")) {
                    int index = decodedUrl.lastIndexOf('/') + 1;
                    if (index > 0) {
                        filename = decodedUrl.substring(index);
                    }
                }
            }
        }

        // Finally, if couldn't get filename from URI, get a generic filename
        if (filename == null) {
            filename = "downloadfile";
        }

        // Split filename between base and extension
        // Add an extension if filename does not have one
        int dotIndex = filename.indexOf('.');
        if (dotIndex < 0) {
            if (mimeType != null) {
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                if (extension != null) {
                    extension = "." + extension;
                }
            }
            if (extension == null) {
                // Without a mapped extension, text/html becomes ".html", other text types ".txt",
                // and anything else ".bin". For example, "readme" with a null MIME type becomes
                // "readme.bin".
                if (mimeType != null && mimeType.toLowerCase(Locale.ROOT).startsWith("text/")) {
                    if (mimeType.equalsIgnoreCase("text/html")) {
                        extension = ".html";
                    } else {
                        extension = ".txt";
                    }
                } else {
                    extension = ".bin";
                }
            }
        } else {
            if (mimeType != null) {
                // Compare the last segment of the extension against the mime type.
                // If there's a mismatch, keep only the extension of the last segment's type.
                int lastDotIndex = filename.lastIndexOf('.');
                String typeFromExt = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        filename.substring(lastDotIndex + 1));
                if (typeFromExt != null && !typeFromExt.equalsIgnoreCase(mimeType)) {
                    extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(typeFromExt);
                    if (extension != null) {
                        extension = "." + extension;
                    }
                }
            }
            if (extension == null) {
                extension = filename.substring(dotIndex);
            }
            filename = filename.substring(0, dotIndex);
        }

        return filename + extension;
    }

    /**
     * Returns group 2 of the shared pattern, or null on no match. guessFileName checks for null
     * before calling, since a null header would throw here.
     */
    static String parseContentDisposition(String contentDisposition) {
        try {
            Matcher m = CONTENT_DISPOSITION_PATTERN.matcher(contentDisposition);
            if (m.find()) {
                return m.group(2);
            }
        } catch (IllegalStateException ex) {
        }
        return null;
    }

}
