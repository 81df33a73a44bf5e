package com.tencent.tbs.video.browser.export.player;

/**
 * Lists the local video files beside a played one.
 */
public interface ILocalFileLister {
}
