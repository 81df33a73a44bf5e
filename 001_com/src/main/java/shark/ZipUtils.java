/*
 * Extracts every entry of a zip archive under a target directory, creating directories as needed.
 * Each entry's path is resolved canonically and must stay inside the target, and each file's bytes
 * are checked against the CRC-32 stored in the archive. The result is 0 on success, -1 on the
 * first CRC mismatch and -2 on any other failure. Extraction stops at the first failing entry, and
 * files written before it remain.
 */
package shark;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipUtils {
    public static int unzipToDir(final String zipFilePath, final String targetDirPath) {
        final int RET_NO_SUCCESS = -2;

        int ret = 0;
        File targetDir = new File(targetDirPath);
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(new File(zipFilePath));
            String targetCanonical = targetDir.getCanonicalPath();
            // The trailing separator keeps a sibling such as "/data/out2" from passing as inside
            // "/data/out"; a path that already ends in a separator, such as the root, is used as
            // it is.
            final String targetPrefix = targetCanonical.endsWith(File.separator)
                    ? targetCanonical : targetCanonical + File.separator;
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                final String entryName = entry.getName();
                final String filePath = targetDirPath + File.separator + entryName;
                // Canonicalizing resolves ".." and symbolic links, so an entry named "../x"
                // resolves outside the target and fails the check, and the thrown exception ends
                // the unzip with -2.
                final String entryCanonical = new File(filePath).getCanonicalPath();
                if (!entryCanonical.equals(targetCanonical) && !entryCanonical.startsWith(targetPrefix)) {
                    throw new RuntimeException("not safe entry name: " + entryName);
                }
                if (entry.isDirectory()) {
                    File dir = new File(filePath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                } else {
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        in = zipFile.getInputStream(entry);
                        // CheckedInputStream updates a CRC32 with every byte read, so after the
                        // copy its value can be compared with the one recorded for the entry.
                        CheckedInputStream check = new CheckedInputStream(in, new CRC32());
                        File file = new File(filePath);
                        if (!file.exists()) {
                            File parentFile = file.getAbsoluteFile().getParentFile();
                            parentFile.mkdirs();
                            file.createNewFile();
                        }

                        out = new FileOutputStream(file);
                        // The entry's declared uncompressed size drives the copy, which reads up
                        // to 4096 bytes per pass until that many bytes are written.
                        long total = entry.getSize();

                        final int buffer_size = 4096;
                        byte[] outBuffer = new byte[buffer_size];
                        while (total > 0) {
                            int length = check.read(outBuffer, 0, buffer_size);
                            out.write(outBuffer, 0, length);
                            total -= length;
                        }

                        final long crc1 = entry.getCrc();
                        final long crc2 = check.getChecksum().getValue();

                        if (crc1 != crc2) {
                            Log.w("ZipUtils",
                                    "unZip2Dir, crc not match for entry: " + entryName + " " + crc1 + " vs " + crc2);
                            // The mismatching file stays on disk, break skips the remaining
                            // entries, and the finally below still closes both streams.
                            ret = -1;
                            break;
                        }
                    } catch (Exception ex) {
                        Log.w("ZipUtils", "unZip2Dir, unzip failed for entry: " + entryName, ex);
                        ret = RET_NO_SUCCESS;
                        break;
                    } finally {
                        if (null != in) {
                            try {
                                in.close();
                            } catch (Exception ex) {
                                // do nothing, just close.
                            }
                        }

                        if (null != out) {
                            try {
                                out.close();
                            } catch (Exception ex) {
                                // do nothing, just close.
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.w("ZipUtils", "unZip2Dir, exception: " + ex, ex);
            ret = RET_NO_SUCCESS;
        } finally {
            if (null != zipFile) {
                try {
                    zipFile.close();
                } catch (Exception ex) {
                    // do nothing.
                }
            }
        }

        return ret;
    }
}
