package com.tencent.tmf.storage.file.api;

import java.io.File;

/** Writes or appends content to a file; 0 on success. */
public interface IFileWriter {
    int write2File(String path, byte[] content, boolean append);

    int write2File(String path, String content, boolean append);

    int write2File(File file, byte[] content, boolean append);

    int write2File(File file, String content, boolean append);
}
