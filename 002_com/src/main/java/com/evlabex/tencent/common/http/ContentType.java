/*
 * Holds a Content-Type split into a lower-cased type and subtype plus an optional charset. parse
 * builds it from a header string, and toString joins the type and subtype again.
 */
package com.evlabex.tencent.common.http;

/** A parsed Content-Type header: type "text", type value "html", charset. */
public class ContentType {
    public String mType;
    public String mTypeValue;
    public String mEncoding;

    public ContentType(String type, String typeValue, String encoding) {
        mType = type;
        mTypeValue = typeValue;
        mEncoding = encoding;
    }

    /** Parses "type/value; charset=x"; null for an empty header. */
    public static ContentType parse(String header) {
        if (header == null || header.trim().length() == 0) {
            return null;
        }
        String[] parts = header.split(";");
        String mime = parts[0].trim();
        int slash = mime.indexOf('/');
        // Without a slash the whole value is the type and the subtype is empty, so "text" parses
        // to type "text" and value "".
        String type = slash < 0 ? mime : mime.substring(0, slash);
        String value = slash < 0 ? "" : mime.substring(slash + 1);
        String encoding = null;
        for (int i = 1; i < parts.length; i++) {
            String p = parts[i].trim();
            if (p.toLowerCase().startsWith("charset=")) {
                // The eight characters of "charset=" are cut and quotes dropped; a later charset
                // parameter overrides an earlier one. For example, text/html; charset="UTF-8"
                // gives encoding UTF-8, which keeps its case.
                encoding = p.substring(8).replace("\"", "").trim();
            }
        }
        return new ContentType(type.toLowerCase(), value.toLowerCase(), encoding);
    }

    public String getType() {
        return mType;
    }

    public String getTypeValue() {
        return mTypeValue;
    }

    public String getEncoding() {
        return mEncoding;
    }

    @Override
    public String toString() {
        return mType + "/" + mTypeValue;
    }
}
