package com.tencent.tmf.storage.file.api;

import com.tencent.tmf.cipher.api.TMFCipher;

import java.io.File;

/** Reads encrypted files: with a given key and algorithm, the algorithm's default key, or the default of both. */
public interface IFileDecryptReader {
    byte[] readFileWithDecrypt(File file, byte[] key, TMFCipher.AlgorithmType algorithmType);

    byte[] readFileWithDecrypt(File file, TMFCipher.AlgorithmType algorithmType);

    byte[] readFileWithDecrypt(File file);

    int decryptFile(File src, File dst, byte[] key, TMFCipher.AlgorithmType algorithmType);

    int decryptFile(File src, File dst, TMFCipher.AlgorithmType algorithmType);

    int decryptFile(File src, File dst);

    byte[] customDecryptFile(File file, CustomDecryption customDecryption);

    /** The caller's own decryption of a file's content. */
    interface CustomDecryption {
        byte[] decrypt(byte[] content);
    }
}
