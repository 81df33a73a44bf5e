/*
 * Decides whether a file can be opened as video, music, image, compressed archive or reader
 * document, using a MIME type, a file path or a bare extension. Each check compares lower-cased
 * input against fixed extension or MIME lists. Some checks use the MIME type first and fall back
 * to the path. Path-based checks get the extension from FileUtils.getFileExt. Image checks instead
 * test the end of the whole lower-cased path.
 */
package com.tencent.mtt.miniqb.basemodule.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * All state is in static final arrays that are never written, so every method depends only on its
 * arguments.
 */
public class FileOpenUtils {

    //支持的视频种类
    private static final String[] sSupportedVideoTypeList = new String[]{
        "mp4", "mkv", "avi", "asf", "f4v", "flv", "mpeg", "mpg",
        "mov", "m3u8", "rm", "rmvb", "ts", "webm", "wmv", "3gp", "3gpp", "ogv", "vdat", "m4v", "m2v"
    };
    //支持的阅读音乐种类
    private static final String[] sSupportedMusicTypeList = {"mp3", "m4a", "wav", "flac", "amr",
        "mpga", "aac", "wma", "ogg", "mid", "midi", "ra", "ape"};
    //支持的阅读文件种类
    private static final String[] sSupportedReaderTypeList = new String[]{"txt", "epub", "pdf",
        "doc", "docx", "ppt", "pptx", "xlsx", "xls", "chm"};
    //支持的TXT可打开文件种类
    private static final String[] sSupportedTextTypeList = new String[]{"ini", "log", "bat", "php", "js","lrc"
    };

    //支持的图片种类
    private static final String[] sSupportedImageTypeList = new String[]{"png", "jpg", "jpeg", "bmp",
        "gif", "x-icon", "webp", "tiff", "tif"};

    //在线图片
    private static final String[] sSupportedOnlineImageTypeList = new String[]{"png", "jpg", "jpeg", "bmp", "gif",
        "webp"};

    /**
     * These hold full MIME strings, which are compared whole and ignoring case, unlike the
     * extension lists above.
     */
    private static final String[] sSupportedOnlineImageMineTypeList = new String[]{
        "image/png", "image/jpg", "image/jpeg", "image/bmp", "image/gif", "image/webp"};

    //阅读器支持的特殊mime类型
    public static boolean isReaderSpecialType(String type) {
        boolean ret = false;
        // A null or empty type returns false.
        if (!TextUtils.isEmpty(type)) {
            if (type.equalsIgnoreCase("text/plain")) {
                ret = true;
            } else if (type.equalsIgnoreCase("application/pdf")) {
                ret = true;
            } else if (type.equalsIgnoreCase("application/zip")) {
                ret = false;
            } else if (type.equalsIgnoreCase("application/msword")) {
                ret = true;
            } else if (type.equalsIgnoreCase("application/vnd.ms-powerpoint")) {
                ret = true;
            } else if (type.equalsIgnoreCase("application/vnd.ms-excel")) {
                ret = true;
            } else if (type.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                ret = true;
            } else if (type.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
                ret = true;
            } else if (type.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
                ret = true;
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * 选中播放软解支持文件
     *
     * @param checkPath 校验文件扩展名
     * @return 返回对应的是否支持播放
     */
    private static boolean isSupportVideoTypeSW(String checkPath) {
        boolean rTag = false;
        for (String checkFileSuffix : sSupportedVideoTypeList) {
            // Callers pass a non-empty extension, and the match must be exact, so "mp4" matches
            // but "mp4.part" does not.
            if (checkPath.equalsIgnoreCase(checkFileSuffix)) {
                rTag = true;
                break;
            }
        }
        return rTag;
    }

    /**
     * 判断视频模式
     *
     * @param path     文件路径
     * @param mineType 文件mineType
     * @return 是否是视频
     */
    public static boolean isVideo(String path, String mineType) {
        // An empty path returns false before the MIME type is read, so ("", "video/mp4") is not a
        // video.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Both sides are lower-cased, so "Video/MP4" passes. "application/vnd.apple.mpegurl" also
        // counts as video.
        if ((mineType != null && (mineType.toLowerCase().startsWith("video/") || mineType.toLowerCase().startsWith
                ("application/vnd.apple.mpegurl")))) {
            return true;
        }

        // The MIME check came first, so the extension is consulted only when the MIME type is null
        // or not a video type.
        String fileTmp = path.toLowerCase();
        String fileExt = FileUtils.getFileExt(fileTmp);
        if (TextUtils.isEmpty(fileExt)) {
            return false;
        }

        if (!isSupportVideoTypeSW(fileExt)) {
            return false;
        }
        return true;
    }

    /**
     * 判定在线图片类型
     *
     * @param path     文件路径
     * @param mineType 文件mineType
     * @return 是否是图片
     */
    public static boolean isOnlineImage(String path, String mineType) {
        boolean bImage = false;
        // The "image/" prefix test is case-sensitive, but the list match below ignores case. For
        // example, "image/svg+xml" is not in the list and falls through to the path check.
        if (!TextUtils.isEmpty(mineType) && mineType.startsWith("image/")) {
            //mine_type = "image/*"
            for (String type_str : sSupportedOnlineImageMineTypeList) {
                if (type_str.equalsIgnoreCase(mineType)) {
                    return true;
                }
            }
        }

        if (!TextUtils.isEmpty(path)) {
            String fileName = path.toLowerCase();
            for (String s : sSupportedOnlineImageTypeList) {
                // This is a suffix test on the whole path, not an extension compare. "a.JPEG"
                // lower-cases to "a.jpeg", which ends with "jpeg" and matches.
                if (fileName.endsWith(s)) {
                    bImage = true;
                    break;
                }
            }
        }
        return bImage;
    }

    /**
     * 判断是否是支持播放的音乐文件
     *
     * @param path 要播放的文件路径
     * @return 是否能播放
     */
    public static boolean isReaderMusicType(String path) {
        //获取文件扩展名
        String fileTmp = FileUtils.getFileExt(path);

        // An empty or missing extension gives false in isReaderMusicExt.
        return isReaderMusicExt(fileTmp);
    }

    /**
     * 判断是否是支持播放的音乐扩展名
     *
     * @param fileExt 文件类型 扩展名
     * @return 是否能播放
     */
    public static boolean isReaderMusicExt(String fileExt) {
        boolean rTag = false;
        if (TextUtils.isEmpty(fileExt)) {
            return rTag;
        }

        // This uses the default-locale lowercase, unlike the reader and text checks below, which
        // pin Locale.ENGLISH.
        fileExt = fileExt.toLowerCase();
        for (String str_type : sSupportedMusicTypeList) {
            if (fileExt.equals(str_type)) {
                rTag = true;
                break;
            }
        }
        return rTag;
    }

    /**
     * 根据文件类型判断能否用阅读器打开文件
     *
     * @param filepath 文件路径
     * @param fileExt  文件扩展名
     * @param mimeType 文件mimeType
     * @return 是否能打开
     */
    public static boolean isReaderFileType(String filepath, String fileExt, String mimeType) {
        //首先判断是否特殊mime类型
        if (!TextUtils.isEmpty(mimeType) && isReaderSpecialType(mimeType)) {
            // A recognised MIME type decides the answer without looking at the path or extension.
            // Any other MIME type, including "application/zip", falls back to the extension
            // checks.
            return true;
        }
        return isReaderFileType(filepath, fileExt);
    }


    /**
     * 根据文件类型判断能否用阅读器打开文件
     *
     * @param filepath 文件路径
     * @return 是否能打开
     */
    public static boolean isReaderFileType(String filepath) {
        //获取文件扩展名
        String fileExt = FileUtils.getFileExt(filepath);
        // The reader list ("pdf", "epub" and others) and the plain-text list ("log", "lrc" and
        // others) both count as openable here.
        return isReaderFileExt(fileExt) || isTxtOpenableFile(fileExt);
    }

    /**
     * 根据文件类型判断能否用阅读器打开文件
     *
     * @param filepath 文件路径
     * @param fileExt  文件扩展名
     * @return 是否能打开
     */
    public static boolean isReaderFileType(String filepath, String fileExt) {
        //文件扩展名存在
        if (!TextUtils.isEmpty(fileExt)) {
            // A given extension is trusted over the path. For ("a.pdf", "txt"), only "txt" is
            // checked.
            return isReaderFileExt(fileExt) || isTxtOpenableFile(fileExt);
        } else {
            //从文件路径获取文件扩展名
            return isReaderFileType(filepath);
        }
    }

    public static boolean isReaderFileExt(String fileExt) {
        boolean rTag = false;
        if (TextUtils.isEmpty(fileExt)) {
            return rTag;
        }

        // Locale.ENGLISH keeps the lowercase mapping the same on every device, so "CHM" always
        // becomes "chm".
        String lowCaseExt = fileExt.toLowerCase(Locale.ENGLISH);
        for (String str_type : sSupportedReaderTypeList) {
            if (lowCaseExt.equals(str_type)) {
                rTag = true;
                break;
            }
        }
        return rTag;
    }

    /**
     * 用文本方式打开的文件
     *
     * @param fileExt 文件扩展名
     * @return 是否是文本文件
     */
    public static boolean isTxtOpenableFile(String fileExt) {
        boolean rTag = false;
        if (TextUtils.isEmpty(fileExt)) {
            return rTag;
        }

        // The match is exact after lowercasing, so "LRC" matches but "lrc2" does not.
        String lowCaseExt = fileExt.toLowerCase(Locale.ENGLISH);
        for (String str_type : sSupportedTextTypeList) {
            if (lowCaseExt.equals(str_type)) {
                rTag = true;
                break;
            }
        }
        return rTag;
    }

    /**
     * @param path     文件路径
     * @param mineType 文件mineType
     * @return 是否是图像文件
     */
    public static boolean isImage(String path, String mineType) {
        // As in isVideo, an empty path gives false even when the MIME type says image.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Any "image/" prefix is accepted here, so this is wider than isOnlineImage, which only
        // allows six listed MIME types.
        if ((mineType != null && mineType.startsWith("image/"))) {
            return true;
        }
        String lowerFileName = path.toLowerCase(Locale.ENGLISH);

        for (int i = 0; i < sSupportedImageTypeList.length; i++) {
            // This is an endsWith test, like isOnlineImage. "icon.x-icon" and "scan.tif" both
            // match, and a name with no dot, such as "xpng", matches too.
            if (lowerFileName.endsWith(sSupportedImageTypeList[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据文件路径判断是否是压缩文件
     *
     * @param filepath 文件路径
     * @return 是否是压缩文件
     */
    public static boolean isCompressedFileType(String filepath) {
        //获取文件扩展名
        String fileExt = FileUtils.getFileExt(filepath);
        // Whatever FileUtils.getFileExt returns is matched against six archive extensions.
        return isCompressedFileTypeExt(fileExt);
    }

    /**
     * 根据文件扩展名判断是否是压缩文件
     *
     * @param fileExt 文件扩展名
     * @return 是否是压缩文件
     */
    public static boolean isCompressedFileTypeExt(String fileExt) {
        boolean ret;

        // The test ignores case, so "ZIP" and "Gz" count. A null or empty extension gives false
        // before any compare.
        if (!TextUtils.isEmpty(fileExt)
                && (fileExt.equalsIgnoreCase("zip")
                || fileExt.equalsIgnoreCase("rar")
                || fileExt.equalsIgnoreCase("7z")
                || fileExt.equalsIgnoreCase("tar")
                || fileExt.equalsIgnoreCase("gz")
                || fileExt.equalsIgnoreCase("bz2"))) {
            ret = true;
        } else {
            ret = false;
        }

        return ret;
    }

}
