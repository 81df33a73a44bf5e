package com.tencent.tbs.video.browser.export.engine;

/**
 * The video manager as the browser app calls it.
 */
public interface IQbVideoManager {
}
