/*
 * Callbacks for an image download by URL: data, failure, progress.
 */
package com.evlabex.tencent.mtt.base.task;

public interface PictureTaskListener {
	
    void onImageTaskCompleted(String url, byte[] data);

    void onImageTaskFailed(String url);

    void onImageTaskProgress(String url, int progress);
}
