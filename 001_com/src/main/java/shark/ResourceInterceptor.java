/*
 * Maps an http or https URL to a file inside an offline package directory and opens it as a
 * WebResourceResponse. The listed businesses are tried in order, and the first one holding a
 * matching regular file wins. It returns null for a non-http(s) URL, a missing host or when no
 * business has the file.
 */
package shark;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

/**
 * Serves a page request from a released offline package: http(s)://host[:port]/path is the file
 * host[-port]/path in the package directory of one of the given businesses.
 */
public final class ResourceInterceptor {
    private static final String TAG = "ResourceInterceptor";

    public static WebResourceResponse intercept(Context context, String url, List<String> bids) {
        if (TextUtils.isEmpty(url) || bids == null || bids.isEmpty()) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme()) || uri.getHost() == null) {
            return null;
        }
        String path = uri.getPath();
        // A missing or directory-style path gets index.html added: /app/ becomes /app/index.html,
        // and an empty path becomes /index.html.
        if (TextUtils.isEmpty(path) || path.endsWith("/")) {
            path = (path == null ? "/" : path) + "index.html";
        }
        String relative = uri.getHost() + (uri.getPort() > 0 ? "-" + uri.getPort() : "") + path;
        for (String bid : bids) {
            String bizDir = OfflinePackageStore.getInstance().getBizDir(context, bid);
            if (TextUtils.isEmpty(bizDir)) {
                continue;
            }
            File file = new File(bizDir, relative);
            try {
                // Comparing canonical paths resolves .. segments. The file is served only if it
                // lies strictly under bizDir, so a path leading out of the package directory is
                // skipped.
                if (file.isFile() && file.getCanonicalPath().startsWith(new File(bizDir).getCanonicalPath() + File.separator)) {
                    String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
                    String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                    // An unknown extension falls back to application/octet-stream.
                    return new WebResourceResponse(mime == null ? "application/octet-stream" : mime, "UTF-8",
                        new FileInputStream(file));
                }
            } catch (Exception e) {
                // A failure for one business is only logged, and the loop goes on to the next
                // business.
                Log.w(TAG, "intercept " + url + ": " + e);
            }
        }
        return null;
    }
}
