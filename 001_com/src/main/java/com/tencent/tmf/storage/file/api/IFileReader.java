package com.tencent.tmf.storage.file.api;

import java.io.File;

/** Reads a file's raw content (null when it cannot be read). */
public interface IFileReader {
    byte[] readFile(String path);

    byte[] readFile(File file);
}
