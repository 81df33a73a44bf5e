/*
 * Maps a file extension to a numeric string subkey through a static table that is filled once when
 * the class loads.
 */
package com.tencent.mtt.filereader;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ReaderUserBehaviorUtils {
    public static final String SUBKEY_TXT = "1";
    public static final String SUBKEY_PPTX = "2";
    public static final String SUBKEY_PPT = "3";
    public static final String SUBKEY_PDF = "4";
    public static final String SUBKEY_DOC = "5";
    public static final String SUBKEY_DOCX = "6";
    public static final String SUBKEY_XLSX = "7";
    public static final String SUBKEY_XLS= "8";
    public static final String SUBKEY_zip = "9";
    public static final String SUBKEY_rar = "10";
    public static final String SUBKEY_7z  = "11";

    static Map<String, String> subkeyMap = new HashMap<>();
    static {
        subkeyMap.put("txt"  , SUBKEY_TXT);
        subkeyMap.put("pptx" , SUBKEY_PPTX);
        subkeyMap.put("ppt"  , SUBKEY_PPT);
        subkeyMap.put("pdf"  , SUBKEY_PDF);
        subkeyMap.put("doc"  , SUBKEY_DOC);
        subkeyMap.put("docx" , SUBKEY_DOCX);
        subkeyMap.put("xlsx" , SUBKEY_XLSX);
        subkeyMap.put("xls"  , SUBKEY_XLS);
        subkeyMap.put("zip"  , SUBKEY_zip);
        subkeyMap.put("rar"  , SUBKEY_rar);
        subkeyMap.put("7z"   , SUBKEY_7z);
    }

    public static String getSubkeyByExt(String ext){
        if(TextUtils.isEmpty(ext)){
            return "";
        }else{
            // Lower-cases with Locale.ROOT so matching does not depend on the device locale; for
            // example, "DOCX" becomes "docx" and returns "6", while an unlisted extension such as
            // "epub" gets null from the map, unlike empty or null input, which returns "".
            ext = ext.toLowerCase(Locale.ROOT);
            return subkeyMap.get(ext);
        }
    }
}
