package com.tencent.mtt.filereader;

/** File types of the reader: those the browser app opens itself, and the MIME type of each extension. */
public class FileReaderUtils {
    /** Extensions the browser app can open (the reader offers it for these). */
    public static final String[] qbSupportExt = {"doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "epub",
            "chm", "rtf", "zip", "rar", "7z", "mp3", "wav", "m4a", "aac", "flac", "ogg", "ape", "wma"};

    /** Extension (with the dot) to MIME type, for handing a file to another app. */
    public static final String[][] MIME_MapTable = {
            {".txt", "text/plain"}, {".log", "text/plain"}, {".ini", "text/plain"}, {".xml", "text/xml"},
            {".htm", "text/html"}, {".html", "text/html"}, {".pdf", "application/pdf"},
            {".doc", "application/msword"},
            {".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {".xls", "application/vnd.ms-excel"},
            {".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {".ppt", "application/vnd.ms-powerpoint"},
            {".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {".rtf", "application/rtf"}, {".epub", "application/epub+zip"}, {".chm", "application/x-chm"},
            {".zip", "application/zip"}, {".rar", "application/x-rar-compressed"}, {".7z", "application/x-7z-compressed"},
            {".mp3", "audio/mpeg"}, {".wav", "audio/x-wav"}, {".m4a", "audio/mp4"}, {".aac", "audio/aac"},
            {".flac", "audio/flac"}, {".ogg", "audio/ogg"}, {".apk", "application/vnd.android.package-archive"},
            {".jpg", "image/jpeg"}, {".jpeg", "image/jpeg"}, {".png", "image/png"}, {".gif", "image/gif"}
    };
}
