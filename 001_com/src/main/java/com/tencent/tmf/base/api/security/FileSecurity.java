/*
 * Static helpers for checking and unpacking files. decrypt writes a decrypted copy through
 * FileCipher and then tries to delete the source whether or not decryption worked. verifySignature
 * reads a file and its detached signature fully into memory and checks them against an RSA public
 * key. verifySHA1 reads a JSON manifest and compares the digest of each listed sibling file with
 * its expected value, using the stream readers at the bottom to load whole streams.
 */
package com.tencent.tmf.base.api.security;

import android.text.TextUtils;

import com.tencent.tmf.base.crypto.FileCipher;
import com.tencent.tmf.base.api.log.TMFBaseLoggerFactory;
import com.tencent.tmf.base.api.log.logger.Logger;
import com.tencent.tmf.base.api.utils.Base64Util;
import shark.FileUtils3;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FileSecurity {
    private static final Logger mLogger = TMFBaseLoggerFactory.getLogger("TMFBase", "FileSecurity");

    /**
     * 根据KEY解密文件，源文件会被删除，解密失败时解密后的文件也会被删除
     *
     * @param sourceFile 源文件
     * @param decryptFile      解密后的文件
     * @param key        解密的密钥
     * @return true成功  false失败
     */
    public static boolean decrypt(File sourceFile, File decryptFile, String key) {
        // Stays false unless FileCipher reports success, so any exception in the try block counts
        // as failure.
        boolean success = false;

        try {
            // Parent directories are created first so that createNewFile below can succeed for a
            // fresh path.
            File newFileDir = decryptFile.getParentFile();
            if (!newFileDir.exists()) {
                newFileDir.mkdirs();
            }
            if (decryptFile.exists()) {
                // An existing target is replaced by an empty file. If that delete fails,
                // decryption still runs with the old file in place.
                if (decryptFile.delete()) {
                    decryptFile.createNewFile();
                } else {
                    mLogger.info("delete oldFile fail");
                }
            } else {
                decryptFile.createNewFile();
            }
            // The key string is turned into bytes with the platform default charset.
            success = FileCipher.decryptFile(sourceFile, decryptFile, key.getBytes());
            if (success) {
                mLogger.info("decrypt succ");
            }
        } catch (Throwable t) {
            mLogger.error("decrypt fail");
        }

        // The source is deleted after success and after failure alike, so a caller cannot retry
        // with the same encrypted input.
        if (!sourceFile.delete()) {
            mLogger.info("delete sourceFile fail");
        }
        // On failure, a partly written decrypted file is removed so that it cannot be taken for a
        // valid result.
        if (!success && decryptFile.exists() && !decryptFile.delete()) {
            mLogger.info("delete decryptFile fail");
        }
        return success;
    }

    /**
     * 校验签名
     *
     * @return true成功  false 失败
     */
    public static boolean verifySignature(File sourceFile, File signatureFile, String rsaPublicKey) {
        InputStream inSource = null, inSign = null;
        try {
            // A missing file or an empty key returns false before verify is called. The source is
            // read in full before the signature file is checked.
            if (!sourceFile.exists()) {
                mLogger.error("verify file not exist");
                return false;
            }
            inSource = new FileInputStream(sourceFile);
            byte[] sourceContent = InputStreamToByte(inSource);
            if (!signatureFile.exists()) {
                mLogger.error("signature file not exist");
                return false;
            }
            if (TextUtils.isEmpty(rsaPublicKey)) {
                mLogger.error("public key is null");
                return false;
            }

            inSign = new FileInputStream(signatureFile);
            boolean verifyResult = verify(rsaPublicKey, sourceContent, InputStreamToByte(inSign));
            return verifyResult;

        } catch (FileNotFoundException e) {
            mLogger.error("file not exist");
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            mLogger.error("[verifySignature]" + e.toString());
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed here on every exit path, including the early returns, and
            // close errors are ignored.
            if (inSource != null) {
                try {
                    inSource.close();
                } catch (Exception e) {

                }
            }

            if (inSign != null) {
                try {
                    inSign.close();
                } catch (Exception e) {

                }
            }

        }

    }

    /**
     * 将Inputstream转化为Byte
     */
    private static byte[] InputStreamToByte(InputStream input) throws IOException {
        // Reads in 4 KiB chunks until read returns -1, so the whole stream ends up in memory.
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        int ch;
        byte[] buffer = new byte[1024 * 4];
        //新建一个缓冲区
        while ((ch = input.read(buffer)) != -1) {
            bytestream.write(buffer, 0, ch);
        }
        byte data[] = bytestream.toByteArray();
        bytestream.close();
        return data;
    }

    private static boolean verify(String rsaPublicKey, byte[] sourceContent, byte[] signContent) {

        boolean verifyResult = false;
        try {

            // The key is decoded from Base64 text and parsed as an X.509-encoded RSA key. The
            // signature is then checked as SHA1withRSA over the full source content.
            byte[] decodePublicKey = Base64Util.decode(rsaPublicKey.getBytes("UTF-8"), 0);//公钥源文件
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            Signature verifySignature = Signature.getInstance("SHA1withRSA");
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(decodePublicKey));
            verifySignature.initVerify(pubKey);
            verifySignature.update(sourceContent);
            verifyResult = verifySignature.verify(signContent);
        } catch (Exception e) {
            // Any failure here, such as a malformed key or a badly encoded signature, yields false
            // instead of an exception.
            e.printStackTrace();
            mLogger.error("[verify]" + e.toString());
        }

        return verifyResult;
    }

    public static boolean verifySHA1(File signFile) {
        Iterator walker;
        JSONObject sign;
        FileInputStream is = null;
        try {
            is = new FileInputStream(signFile);
            // The manifest is a JSON object whose keys are file names and whose values are the
            // expected digest strings.
            sign = new JSONObject(inputStream2String(is));
            walker = sign.keys();
        } catch (FileNotFoundException e) {
            mLogger.error("file not exist");
            e.printStackTrace();
            return false;
        } catch (JSONException e) {
            mLogger.error("JSONObject error");
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            mLogger.error("[verifySHA1]" + e.toString());
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {

                }
            }
        }
        // Each key is resolved against the manifest's own directory, so key "a.so" in a manifest
        // under /x checks /x/a.so. The first mismatch returns false, and an empty object returns
        // true.
        while (walker.hasNext()) {
            String fileName = walker.next().toString();
            try {
                String md5 = sign.getString(fileName);
                String fileMd5 = FileUtils3.sha1(signFile.getParent() + File.separator + fileName);
                // The check uses case-sensitive string equality, so a digest in a different letter
                // case fails the whole manifest.
                if (!md5.equals(fileMd5)) {
                    mLogger.error("check " + fileName + " md5 fail");
                    return false;
                }
            } catch (JSONException e) {
                mLogger.error("JSONException:" + fileName);
                return false;
            }

        }
        return true;
    }

    public static String inputStream2String(InputStream is) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        final int SIZE = 4 * 1024;
        int len;
        byte[] b = new byte[SIZE];
        while ((len = is.read(b)) != -1) {
            buffer.write(b, 0, len);
        }
        // Bytes are decoded with the platform default charset before JSONObject parses them.
        return buffer.toString();
    }
}
