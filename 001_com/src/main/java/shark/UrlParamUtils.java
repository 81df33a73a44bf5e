package shark;

import android.net.Uri;

/**
 * Query parameters of page urls.
 */
public final class UrlParamUtils {
    /** The url without the query parameter name (every occurrence); other parameters keep their order. */
    public static String removeParameter(String url, String name) {
        Uri uri = Uri.parse(url);
        if (uri.getQuery() == null) {
            return url;
        }
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String key : uri.getQueryParameterNames()) {
            if (!key.equals(name)) {
                for (String value : uri.getQueryParameters(key)) {
                    builder.appendQueryParameter(key, value);
                }
            }
        }
        return builder.build().toString();
    }
}
