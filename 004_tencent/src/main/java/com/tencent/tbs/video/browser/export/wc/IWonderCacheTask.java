/*
 * State and byte progress of one cached URL, with pause and resume controls.
 */
package com.tencent.tbs.video.browser.export.wc;

/**
 * A cache task of one video URL.
 */
public interface IWonderCacheTask {
    enum TaskState {
        /**
         * A pause after a network change has its own state apart from State_Pause; pause takes a
         * matching networkChanged flag.
         */
        State_Init, State_Downloading, State_Pause, State_Pause_NETWORKCHANGED, State_Completed, State_Failed, State_Stop
    }

    String getUrl();

    TaskState getState();

    long getContentLength();

    long getDownloadedSize();

    void pause(boolean networkChanged);

    void resume(boolean resumeAll);
}
