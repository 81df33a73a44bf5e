/*
 * Plugs into HttpDownloader as its Md5Checker and tells whether a file on disk has the expected
 * MD5 digest.
 */
package shark;

import android.text.TextUtils;
import android.util.Log;

final class Md5Matcher implements HttpDownloader.Md5Checker {
    final OfflineDownloader offlineDownloader;
    final String targetMd5;

    Md5Matcher(OfflineDownloader offlineDownloader, String targetMd5) {
        this.offlineDownloader = offlineDownloader;
        this.targetMd5 = targetMd5;
    }

    @Override
    public final boolean verify(String filePath) {
        boolean isMatch;
        try {
            String fileMd5 = FileUtils3.md5(filePath);
            // The comparison ignores case, so an upper-case hex digest matches a lower-case one,
            // and an empty or null computed digest never matches.
            if (!TextUtils.isEmpty(fileMd5) && fileMd5.equalsIgnoreCase(targetMd5)) {
                isMatch = true;
            } else {
                isMatch = false;
            }

            Log.d("FileDownloader", "[ta_debug_verify]doGetFile, isMatch: " + isMatch + " targetMd5: " + targetMd5 + " fileMd5: " + fileMd5);
            return isMatch;
        } catch (Throwable th) {
            return false;
        }
    }
}
