package com.tencent.tmf.colorlog.api;

/**
 * This is given through ColorLogConfig.Builder. build() does not require it, so it may be null.
 */
public interface ILibraryAdapter {

    /**
     * load native library
     */
    void loadLibrary(String name);
}
