package com.garrevio.feportal.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The type of a file told by its first bytes, not by its name: "jpg", "png", "gif", "pdf", "zip" or "mp4";
 * null when the file cannot be read or its header is none of these.
 */
public class FileType {

    public static String getFileType(String filePath) {
        byte[] head = new byte[12];
        int n;
        try (InputStream in = new FileInputStream(filePath)) {
            n = in.read(head);
        } catch (IOException e) {
            return null;
        }
        if (n >= 3 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8 && (head[2] & 0xff) == 0xFF) {
            return "jpg";
        }
        if (n >= 4 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "png";
        }
        if (n >= 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return "gif";
        }
        if (n >= 4 && head[0] == '%' && head[1] == 'P' && head[2] == 'D' && head[3] == 'F') {
            return "pdf";
        }
        if (n >= 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4) {
            return "zip";
        }
        if (n >= 8 && head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p') {
            return "mp4";
        }
        return null;
    }
}
