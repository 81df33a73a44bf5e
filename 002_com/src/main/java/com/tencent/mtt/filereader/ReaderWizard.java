package com.tencent.mtt.filereader;

import android.content.Context;

import java.util.Locale;

/**
 * Which documents the reader engine opens: plain-text types in its own text view, PDF through the PDF engine when
 * that engine is present (it is found by class name, as the core finds its reader plugins).
 */
public class ReaderWizard {
    static final String PDF_ENGINE = "com.tencent.mtt.filereader.ReaderPdfEngine";
    private static final String[] TEXT_TYPES = {"txt", "ini", "log", "bat", "php", "js", "lrc"};

    /** The engine is pure Java: every platform is supported. */
    public static boolean isSupportCurrentPlatform(Context context) {
        return true;
    }

    public static boolean isTextExt(String ext) {
        if (ext == null) {
            return false;
        }
        String e = ext.toLowerCase(Locale.ROOT);
        for (String t : TEXT_TYPES) {
            if (t.equals(e)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPdfExt(String ext) {
        return "pdf".equalsIgnoreCase(ext) && pdfEngineClass() != null;
    }

    public static boolean isSupportExt(String ext) {
        return isTextExt(ext) || isPdfExt(ext);
    }

    static Class<?> pdfEngineClass() {
        try {
            return Class.forName(PDF_ENGINE);
        } catch (Throwable e) {
            return null;
        }
    }
}
