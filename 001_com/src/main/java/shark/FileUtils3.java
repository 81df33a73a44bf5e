/*
 * Static helpers for copying, moving, deleting, hashing and writing files on Android, plus reading
 * a text stream and deriving a file name from a URL. Byte copies run a 4096-byte buffer loop until
 * read returns -1. Most helpers catch their exceptions and report failure through the return
 * value, false or an empty string, instead of throwing. moveFile builds on the private copyFile
 * and then deletes the source, while sha1 and md5 both run through hashFile, which turns the
 * digest into lowercase hex with toHex and the hexDigits table.
 */
package shark;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;

/**
 * File utilities class.
 */
public final class FileUtils3 {
    /**
     * Copies an asset packaged in the app to a filesystem path and returns true only once every
     * byte is written and flushed. The target's parent directory is not created here, so it must
     * already exist or the open fails and false is returned.
     */
    public static boolean copyAssetFile(final Context context, final String assetFilePath, final String targetFilePath) {
        InputStream inStream = null;
        FileOutputStream fileOutStream = null;
        boolean success = false;

        try {
            AssetManager asset = context.getAssets();
            inStream = asset.open(assetFilePath);
            fileOutStream = new FileOutputStream(new File(targetFilePath));
            int count = 0;
            byte[] buffer = new byte[4096];
            while ((count = inStream.read(buffer)) != -1) {
                fileOutStream.write(buffer, 0, count);
            }

            fileOutStream.flush();
            success = true;
        } catch (Throwable t) {
            Log.w("FileUtils", "[ta_debug_w]copyAssetsFile, assetFilePath: " + assetFilePath + ", targetFilePath: "
                    + targetFilePath + ", exception: " + t);
            success = false;
        } finally {
            try {
                if (null != inStream) {
                    inStream.close();
                }

                if (null != fileOutStream) {
                    fileOutStream.close();
                }
            } catch (Exception ex) {
                // do nothing, just close.
            }
        }

        return success;
    }

    /**
     * Reads the whole stream as text in the platform default charset and joins the lines with
     * their terminators dropped, so "a\nb" yields "ab". On a read error it returns whatever was
     * collected so far.
     */
    public static String readStream(InputStream in) {
        StringBuilder builder = new StringBuilder();
        InputStreamReader inReader = null;
        BufferedReader buffReader = null;

        try {
            inReader = new InputStreamReader(in);
            buffReader = new BufferedReader(inReader);
            String line = "";
            while ((line = buffReader.readLine()) != null) {
                builder.append(line);
            }

        } catch (Exception ex) {
            // do nothing
        } finally {
            try {
                if (null != inReader) {
                    inReader.close();
                }

                if (null != buffReader) {
                    buffReader.close();
                }
            } catch (Exception ex) {
                // do nothing
            }
        }

        return builder.toString();
    }

    /**
     * Replaces dst with a byte copy of src: an existing dst is deleted first and missing parent
     * directories are created, and any exception gives false.
     */
    private static boolean copyFile(final File src, final File dst) {
        FileOutputStream out = null;
        FileInputStream in = null;
        boolean success = false;
        try {
            if (dst.exists()) {
                dst.delete();
            }

            File parentDirePath = dst.getAbsoluteFile().getParentFile();
            parentDirePath.mkdirs();
            dst.createNewFile();
            out = new FileOutputStream(dst);
            in = new FileInputStream(src);

            int count = 0;
            byte[] buffer = new byte[4096];
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
            success = true;
        } catch (Exception e) {
            success = false;
        } finally {
            try {
                if (null != out) {
                    out.close();
                }
            } catch (Exception dex) {
                // do nothing
            }

            try {
                if (null != in) {
                    in.close();
                }
            } catch (Exception ex) {
                // do nothing
            }
        }
        return success;
    }

    /** A null path or a missing file or directory gives false. */
    public static boolean exists(final String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isFileNonEmpty(final String path) {
        if (null == path) {
            return false;
        }

        File filePath = new File(path);
        return (filePath.exists() && (filePath.length() > 0));
    }

    /**
     * Moves by copying and then deleting, not by renaming. It returns true only when both steps
     * succeed, so a false result after a good copy leaves the file at both paths.
     */
    public static boolean moveFile(final String src, final String dst) {
        File srcFile = new File(src);
        File dstFile = new File(dst);
        if (!srcFile.exists()) {
            return false;
        }
        boolean copyOk = copyFile(srcFile, dstFile);
        boolean deleteOk = false;
        if (copyOk) {
            deleteOk = srcFile.delete();
        }
        return deleteOk;
    }

    /**
     * A path that does not exist counts as success; otherwise the result is that of File.delete,
     * which fails for a non-empty directory.
     */
    public static boolean deleteFile(final String path) {

        boolean success = true;
        File file = new File(path);
        if (file.exists()) {
            success = file.delete();
        }

        return success;
    }

    /**
     * With nonEmpty set, path itself is kept, only its contents are removed, and the result tells
     * whether every child went. Without it, the directory is removed too and the result is that of
     * its final delete. A missing path gives true and a null path gives false.
     */
    public static boolean deleteRecursive(final String path, final boolean nonEmpty) {
        boolean success = false;
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            return true;
        }
        if (dir.isFile()) {
            success = dir.delete();
        } else {
            File[] files = dir.listFiles();
            if (files == null) {
                success = false;
            } else {
                boolean hasFailed = false;
                for (File file : files) {
                    // Children are always removed with nonEmpty false, so each subdirectory goes
                    // along with its contents.
                    if (!deleteRecursive(file.getAbsolutePath(), false)) {
                        hasFailed = true;
                    }
                }
                if (!nonEmpty) {
                    success = dir.delete();
                } else {
                    success = !hasFailed;
                }
            }
        }
        return success;
    }

    public static String sha1(final String filePath) {
        return hashFile(filePath, "SHA1");
    }

    public static String md5(final String filePath) {
        return hashFile(filePath, "MD5");
    }

    /**
     * Feeds the file through MessageDigest under the given algorithm name and returns lowercase
     * hex, 40 characters for SHA1 and 32 for MD5. An unknown algorithm, an unreadable file or a
     * read error gives an empty string.
     */
    private static String hashFile(final String path, final String hashType) {
        FileInputStream fis = null;
        String hex = "";
        try {
            byte[] buffer = new byte[4096];
            MessageDigest md = MessageDigest.getInstance(hashType);
            fis = new FileInputStream(path);

            int length = 0;
            while ((length = fis.read(buffer)) > 0) {
                md.update(buffer, 0, length);
            }

            byte[] digest = md.digest();
            hex = toHex(digest);
        } catch (Exception ex) {
            hex = "";
        } finally {
            try {
                if (null != fis) {
                    fis.close();
                }
            } catch (Exception ex) {
                // do nothing
            }
        }

        return hex;
    }

    /**
     * Two characters per byte, high nibble first: 0x3c gives "3c". For -1 the int promotion still
     * masks to 0xf0 and 0x0f, giving "ff".
     */
    private static String toHex(final byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            sb.append(hexDigits[(bytes[i] & 0xf0) >>> 4]);
            sb.append(hexDigits[(bytes[i] & 0x0f)]);
        }
        return sb.toString();
    }

    private static char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'};

    public static String unknownPrefix = "unknown_";

    public static final String fileNameFromUrl(final String url, final String defaultName) {
        String fileName = null;

        String tmpUrl = Uri.decode(url);
        if (null != tmpUrl) {
            final int pos = tmpUrl.indexOf('?');
            if (pos > 0) {
                tmpUrl = tmpUrl.substring(0, pos);
            }

            if (!tmpUrl.endsWith("/")) {
                int lastSlashPos;
                lastSlashPos = tmpUrl.lastIndexOf('/');
                // Stepping past the slash turns a missing slash (-1) into 0, which the next check
                // rejects.
                ++lastSlashPos;
                if (lastSlashPos > 0) {
                    fileName = tmpUrl.substring(lastSlashPos);
                }
            }
        }

        if (null != fileName) {
            return fileName;
        } else {
            return ((defaultName != null) ? defaultName : "downloadfile" + url.hashCode());
        }
    }

    /** Writes content to file (appending or replacing), making its directory; whether it worked. */
    public static boolean write2File(File file, byte[] content, boolean append) {
        if (file == null || content == null) {
            return false;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        java.io.FileOutputStream out = null;
        try {
            out = new java.io.FileOutputStream(file, append);
            out.write(content);
            // The result is fixed here before finally closes the stream, so an exception from
            // close is swallowed and true is still returned.
            return true;
        } catch (Throwable e) {
            Logger3.w("FileUtils", "[shark_w]write2File(), " + file + ": " + e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable ignored) {
                    // closing after a failed write
                }
            }
        }
    }
}
