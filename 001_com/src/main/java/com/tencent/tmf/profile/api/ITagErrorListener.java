/*
 * Callback that receives the list of tags the server refused, each given as a TagResult with its
 * key, value and error code.
 */
package com.tencent.tmf.profile.api;

import java.util.List;

/**
 * Tags the server refused in a queued upload.
 */
public interface ITagErrorListener {
    void onError(List<TagResult> tagErrorDetails);

    class TagResult {
        public String mTagKey;
        public String mTagValue;
        public int mErrorCode;

        public TagResult(String tagKey, String tagValue, int errorCode) {
            mTagKey = tagKey;
            mTagValue = tagValue;
            mErrorCode = errorCode;
        }
    }
}
