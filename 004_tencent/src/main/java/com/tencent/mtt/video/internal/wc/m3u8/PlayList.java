/*
 * Parses M3U8 text line by line into a PlayList. Tags that come before a segment's address are
 * held as pending state. #EXTINF creates the pending Element, and the discontinuity flag and
 * current key apply to the next address line. Each non-tag line completes one Element and appends
 * it. Key attributes persist across segments until the next #EXT-X-KEY, while the discontinuity
 * flag and the pending Element reset after each segment. Unknown tags and blank lines are skipped.
 */
package com.tencent.mtt.video.internal.wc.m3u8;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * An M3U8 media list: the target duration and its segments in order. parse returns null when the
 * text does not start with #EXTM3U.
 */
public class PlayList {
    public int targetDuration;
    public boolean endList;
    public final List<Element> elements = new ArrayList<Element>();

    public static PlayList parse(Reader reader) throws IOException {
        BufferedReader in = new BufferedReader(reader);
        String line = in.readLine();
        if (line == null || !line.trim().startsWith("#EXTM3U")) return null;
        PlayList list = new PlayList();
        Element pending = null;
        boolean discontinuity = false;
        String keyMethod = null, keyUri = null, keyIv = null;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0) continue;
            if (line.startsWith("#EXT-X-TARGETDURATION:")) {
                // substring(22) drops the 22-character tag prefix. A value such as 10.5 is
                // truncated to 10, and a malformed value becomes 0.
                list.targetDuration = (int) parseNumber(line.substring(22));
            } else if (line.startsWith("#EXTINF:")) {
                pending = new Element();
                // Example: #EXTINF:9.97,Intro gives durationStr 9.97, duration 9.97 and title
                // Intro; with no comma, the title is empty.
                String v = line.substring(8);
                int comma = v.indexOf(',');
                pending.durationStr = (comma >= 0 ? v.substring(0, comma) : v).trim();
                pending.duration = parseNumber(pending.durationStr);
                pending.title = comma >= 0 ? v.substring(comma + 1) : "";
            } else if (line.startsWith("#EXT-X-KEY:")) {
                keyMethod = attribute(line, "METHOD");
                // METHOD=NONE clears the key URI, which in turn leaves the following segments with
                // no method or IV either.
                keyUri = "NONE".equals(keyMethod) ? null : attribute(line, "URI");
                keyIv = attribute(line, "IV");
            } else if (line.startsWith("#EXT-X-DISCONTINUITY")) {
                discontinuity = true;
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                list.endList = true;
            } else if (!line.startsWith("#")) {
                // An address with no #EXTINF before it still becomes an Element, with duration 0
                // and a null title.
                Element e = pending != null ? pending : new Element();
                e.uri = line;
                e.discontinuity = discontinuity;
                // Method and IV are copied only while a key URI is in force, so an #EXT-X-KEY
                // without a URI leaves a segment with all three key fields null.
                e.keyMethod = keyUri != null ? keyMethod : null;
                e.keyUri = keyUri;
                e.keyIv = keyUri != null ? keyIv : null;
                list.elements.add(e);
                pending = null;
                discontinuity = false;
            }
        }
        return list;
    }

    /** The value of NAME=value or NAME="value" in an attribute list, or null. */
    private static String attribute(String line, String name) {
        // Example: on #EXT-X-KEY:METHOD=AES-128,URI="k.bin" with name URI, group 2 is k.bin; for
        // METHOD the unquoted branch gives AES-128. The name must follow a colon or comma, so it
        // does not match the tail of a longer attribute name.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[:,]" + name + "=(\"([^\"]*)\"|[^,]*)").matcher(line);
        if (!m.find()) return null;
        return m.group(2) != null ? m.group(2) : m.group(1).trim();
    }

    /**
     * Text that does not parse yields 0 instead of an exception, so a bad duration never stops the
     * parse.
     */
    private static double parseNumber(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
