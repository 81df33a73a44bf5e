package com.tencent.tmf.storage.file.api;

import java.io.File;

/** Deletes files and directories; true when nothing is left. */
public interface IFileDeleter {
    boolean delete(String path);

    boolean delete(File file);

    boolean deleteFile(String path);

    boolean deleteFile(File file);

    boolean deleteDirectory(String path);

    boolean deleteDirectory(File file);
}
