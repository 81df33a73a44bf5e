/*
 * Checks an offline web package directory before its files are used. verifyDirectory checks an RSA
 * signature over verify.json, verifyFileHashes checks each file listed in verify.json against its
 * md5 and checks that the file stays inside the directory, and verifyFile checks one file on
 * demand. Problems are logged as numeric codes through reportCode and returned as false, never
 * thrown. The hash checks read verify.json without checking its signature, which is
 * verifyDirectory's job.
 */
package shark;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmf.weboffline.api.OfflineManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class OfflineVerifier {
    /**
     * Holds the directory passed to setBaseDir, with a null argument replaced by the string "0".
     */
    protected static String baseDir;

    static void setBaseDir(String dir) {
        if (dir == null) {
            baseDir = "0";
        } else {
            baseDir = dir;
        }
    }

    /**
     * Returns false when verify.json is missing, when neither signature file exists (code 7), when
     * the configured key is absent or empty (code 8), or on an I/O error (code 1 or 2). Otherwise
     * it returns the result of verifySignature.
     */
    static boolean verifyDirectory(String sourcePath) {
        FileInputStream fInputStreamContentFile = null;
        FileInputStream fInputStreamSignatureFile = null;
        String publicKey;
        try {
            File file = new File(sourcePath + File.separator + "verify.json");
            if (!file.exists()) {
                return false;
            } else {
                fInputStreamContentFile = new FileInputStream(file);
                try {
                    // verify.json is read in full before the signature file is opened, so the
                    // bytes checked are exactly the bytes of the file as stored.
                    byte[] contentBytes = readBytes(fInputStreamContentFile);
                    // verify.signature is checked with the built-in key, the older signature file with the configured key
                    file = new File(sourcePath + File.separator + "verify.signature");
                    if (file.exists()) {
                        publicKey = PublicKeyHolder.publicKey;
                        fInputStreamSignatureFile = new FileInputStream(file);
                    } else {
                        file = new File(sourcePath + File.separator + "signature");
                        if (!file.exists()) {
                            reportCode(7);
                            return false;
                        } else if (OfflineManager.sConfig != null) {
                            publicKey = OfflineManager.sConfig.getPublickKey();
                            if (TextUtils.isEmpty(publicKey)) {
                                reportCode(8);
                                return false;
                            } else {
                                fInputStreamSignatureFile = new FileInputStream(file);
                            }
                        } else {
                            reportCode(8);
                            return false;
                        }
                    }
                    // The signature bytes are read in this same expression, so an I/O error here
                    // reaches the inner catch and the finally block still closes both streams.
                    boolean verifyResult = verifySignature(publicKey, contentBytes,
                            readBytes(fInputStreamSignatureFile));
                    return verifyResult;
                } catch (FileNotFoundException fileNotFoundException) {
                    reportCode(1);
                    fileNotFoundException.printStackTrace();
                    return false;
                } catch (IOException e) {
                    reportCode(2);
                    e.printStackTrace();
                    return false;
                } finally {
                    if (fInputStreamContentFile != null) {
                        try {
                            fInputStreamContentFile.close();
                        } catch (Exception ignore) {
                        }
                    }
                    if (fInputStreamSignatureFile != null) {
                        try {
                            fInputStreamSignatureFile.close();
                        } catch (Exception ignore) {
                        }
                    }
                }
            }
        } catch (FileNotFoundException fileNotFoundException) {
            reportCode(1);
            fileNotFoundException.printStackTrace();
            return false;
        } catch (IOException e) {
            reportCode(2);
            e.printStackTrace();
            return false;
        }
    }

    private static void reportCode(int code) {
        Log.d("offlneSecurity", "report:" + code);
    }

    /**
     * verify.json maps paths relative to sourcePath to md5 strings. The first entry that escapes
     * the directory or has a wrong hash returns false with code 6. An empty object returns true.
     */
    static boolean verifyFileHashes(String sourcePath) {
        FileInputStream fInputStream = null;
        JSONObject verifyJson;
        try {
            File file = new File(sourcePath + File.separator + "verify.json");
            fInputStream = new FileInputStream(file);
            verifyJson = new JSONObject(readText(fInputStream));
        } catch (FileNotFoundException e) {
            reportCode(1);
            e.printStackTrace();
            return false;
        } catch (JSONException e) {
            reportCode(3);
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            reportCode(2);
            e.printStackTrace();
            return false;
        } finally {
            if (fInputStream != null) {
                try {
                    fInputStream.close();
                } catch (IOException e) {
                }
            }
        }
        Iterator<String> iterator = verifyJson.keys();
        while (iterator.hasNext()) {
            String key = iterator.next().toString();
            try {
                String content = verifyJson.getString(key);
                String filpath = sourcePath + File.separator + key;
                // The containment check comes before hashing, so a key such as "../x.js", which
                // resolves to the parent directory, fails here and no file outside the directory
                // is read.
                if (!isInsideDirectory(sourcePath, filpath)) {
                    Log.i("offlneSecurity", "check path fail:" + key);
                    reportCode(6);
                    return false;
                }
                String md5 = FileUtils3.md5(filpath);
                // This comparison is exact and case sensitive. verifyFile compares with
                // equalsIgnoreCase.
                if (!content.equals(md5)) {
                    Log.i("offlneSecurity", "check md5 fail:" + key);
                    reportCode(6);
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                reportCode(5);
                Log.i("offlneSecurity", "JSONException:" + key);
            }
        }
        return true;
    }

    /**
     * Checks one file of the package (its path relative to bizDir) against its md5 in verify.json.
     * A file the package does not hold passes (there is nothing to serve); one that verify.json does
     * not list fails.
     */
    static boolean verifyFile(String filePath, String bizDir, String businessId) {
        String path = bizDir + File.separator + filePath;
        if (!new File(path).isFile()) {
            return true;
        }
        try (FileInputStream in = new FileInputStream(bizDir + File.separator + "verify.json")) {
            JSONObject verifyJson = new JSONObject(readText(in));
            String expected = verifyJson.optString(filePath, null);
            // A file missing from verify.json gives a null expected value and short-circuits
            // before any hashing. Any exception, including a parse failure, reaches the catch and
            // returns false.
            return expected != null && isInsideDirectory(bizDir, path) && expected.equalsIgnoreCase(FileUtils3.md5(path));
        } catch (Exception e) {
            Log.i("offlneSecurity", "verifyFile fail: " + businessId + " " + filePath + " " + e);
            return false;
        }
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before the prefix test. Adding the
     * separator keeps "/data/biz" from matching "/data/biz2/a.js". A target equal to the directory
     * itself fails, because it lacks the trailing separator. A canonicalization error returns
     * false.
     */
    private static boolean isInsideDirectory(String dirPath, String filePath) {
        try {
            String base = new File(dirPath).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads the whole stream in 4096-byte chunks and decodes it with the platform default charset
     * through ByteArrayOutputStream.toString(). The caller keeps the job of closing the input
     * stream.
     */
    private static String readText(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outSb = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (true) {
            int readLen = inputStream.read(buffer);
            if (readLen == -1) {
                break;
            }
            outSb.write(buffer, 0, readLen);
        }
        return outSb.toString();
    }

    /**
     * Reads until read returns -1, so a file of any length arrives as one array; an empty file
     * gives an empty array.
     */
    private static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (true) {
            int readLen = inputStream.read(buffer);
            if (readLen != -1) {
                baos.write(buffer, 0, readLen);
            } else {
                byte[] data = baos.toByteArray();
                baos.close();
                return data;
            }
        }
    }

    /**
     * The key is decoded from Base64 with flag 0 (DEFAULT) as an X.509 SubjectPublicKeyInfo and
     * used to check a SHA1withRSA signature over content. Any failure, such as a bad Base64 key, a
     * bad key or a malformed signature, is logged with code 4 and returns false.
     */
    private static boolean verifySignature(String publicKey, byte[] content, byte[] sign) {
        boolean verify = false;
        try {
            byte[] keys = android.util.Base64.decode(publicKey.getBytes("UTF-8"), 0);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(keyFactory.generatePublic(new X509EncodedKeySpec(keys)));
            signature.update(content);
            return signature.verify(sign);
        } catch (Exception e) {
            e.printStackTrace();
            reportCode(4);
            return verify;
        }
    }
}
