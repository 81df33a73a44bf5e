package com.tencent.tmf.storage.file.api;

import com.tencent.tmf.cipher.api.TMFCipher;

import java.io.File;

/** Writes encrypted files: with a given key and algorithm, the algorithm's default key, or the default of both. */
public interface IFileEncryptWriter {
    int write2FileWithEncrypt(File dst, byte[] src, byte[] key, TMFCipher.AlgorithmType algorithmType);

    int write2FileWithEncrypt(File dst, byte[] src, TMFCipher.AlgorithmType algorithmType);

    int write2FileWithEncrypt(File dst, byte[] src);

    int encryptFile(File src, File dst, byte[] key, TMFCipher.AlgorithmType algorithmType);

    int encryptFile(File src, File dst, TMFCipher.AlgorithmType algorithmType);

    int encryptFile(File src, File dst);

    int customEncryptFile(File file, CustomEncryption customEncryption);

    /** The caller's own encrypted content to write. */
    interface CustomEncryption {
        byte[] encrypt();
    }
}
