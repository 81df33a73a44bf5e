package com.tencent.mtt.filereader.music;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * The ID3v2 tags of an audio file (title TIT2, artist TPE1, album TALB, ...) and its cover
 * picture (APIC), read by parseMusic.
 */
public class MusicInfo {
    private final String mPath;
    private final HashMap<String, byte[]> mFrames = new HashMap<String, byte[]>();

    public MusicInfo(String path) {
        mPath = path;
    }

    /** Reads the tag at the file's start; a file without one gives no fields. */
    public void parseMusic() throws IOException {
        DataInputStream in = new DataInputStream(new FileInputStream(mPath));
        try {
            byte[] header = new byte[10];
            in.readFully(header);
            if (header[0] != 'I' || header[1] != 'D' || header[2] != '3') {
                return;
            }
            int version = header[3];
            int size = syncsafe(header, 6);
            byte[] tag = new byte[size];
            in.readFully(tag);
            int pos = 0;
            while (pos + 10 <= size && tag[pos] != 0) {
                String id = new String(tag, pos, 4, "ISO-8859-1");
                int len = version >= 4 ? syncsafe(tag, pos + 4)
                        : ((tag[pos + 4] & 0xFF) << 24) | ((tag[pos + 5] & 0xFF) << 16)
                        | ((tag[pos + 6] & 0xFF) << 8) | (tag[pos + 7] & 0xFF);
                pos += 10;
                if (len <= 0 || pos + len > size) {
                    break;
                }
                byte[] body = new byte[len];
                System.arraycopy(tag, pos, body, 0, len);
                mFrames.put(id, body);
                pos += len;
            }
        } finally {
            in.close();
        }
    }

    private static int syncsafe(byte[] b, int off) {
        return ((b[off] & 0x7F) << 21) | ((b[off + 1] & 0x7F) << 14) | ((b[off + 2] & 0x7F) << 7) | (b[off + 3] & 0x7F);
    }

    private static String charsetOf(int encoding, String fallback) {
        switch (encoding) {
            case 0:
                return "ISO-8859-1";
            case 1:
                return "UTF-16";
            case 2:
                return "UTF-16BE";
            case 3:
                return "UTF-8";
            default:
                return fallback;
        }
    }

    /** A text frame's value ("" when the file has none); charset is used when the frame names none it knows. */
    public String getString(String frameId, String charset) {
        byte[] body = mFrames.get(frameId);
        if (body == null || body.length < 2) {
            return "";
        }
        try {
            String s = new String(body, 1, body.length - 1, charsetOf(body[0], charset));
            int nul = s.indexOf('\0');
            return nul >= 0 ? s.substring(0, nul) : s;
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /** The cover picture's bytes (APIC), or null. */
    public byte[] getImageByte() {
        byte[] body = mFrames.get("APIC");
        if (body == null || body.length < 4) {
            return null;
        }
        int encoding = body[0];
        int pos = 1;
        while (pos < body.length && body[pos] != 0) {
            pos++; // MIME type
        }
        pos += 2; // its terminator and the picture type
        boolean wide = encoding == 1 || encoding == 2;
        while (pos < body.length) { // description
            if (wide) {
                if (pos + 1 < body.length && body[pos] == 0 && body[pos + 1] == 0) {
                    pos += 2;
                    break;
                }
                pos += 2;
            } else {
                if (body[pos++] == 0) {
                    break;
                }
            }
        }
        if (pos >= body.length) {
            return null;
        }
        byte[] image = new byte[body.length - pos];
        System.arraycopy(body, pos, image, 0, image.length);
        return image;
    }
}
