/*
 * Immutable pair of a main URL and a secondary URL, set once by the constructor. toString renders
 * them as "mainUrl=..., secondaryUrl=...".
 */
package com.tencent.mtt.miniqb.base.ui.push;

public class MessageBubbleInfo {

    /**
     * Either URL may be null; toString then prints the text null.
     */
    private String mMainUrl = null;
    private String mSecondaryUrl = null;

    public MessageBubbleInfo(String mainurl, String secondaryurl) {
        mMainUrl = mainurl;
        mSecondaryUrl = secondaryurl;
    }

    public String getMainUrl() {
        return mMainUrl;
    }

    public String getSecondaryUrl() {
        return mSecondaryUrl;
    }

    public String toString() {
        String result = "";
        result += "mainUrl=" + mMainUrl +
                ", secondaryUrl=" + mSecondaryUrl;

        return result;
    }
}
