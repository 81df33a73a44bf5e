/* Stand-in for the web SDK's com.tencent.smtt.sdk.MimeTypeMap (the maker's library, not served): hands on to android.webkit.MimeTypeMap. */
package com.tencent.smtt.sdk;

public class MimeTypeMap {
    private static final MimeTypeMap sSingleton = new MimeTypeMap();

    public static MimeTypeMap getSingleton() {
        return sSingleton;
    }

    public String getExtensionFromMimeType(String mimeType) {
        return android.webkit.MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }

    public String getMimeTypeFromExtension(String extension) {
        return android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
