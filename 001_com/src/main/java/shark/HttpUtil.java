package shark;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;

/**
 * A plain HTTP GET for the offline packages' update query: get opens the request, getResponse
 * reads its body. Both return 0 or an error code (-1 no connection, -2 I/O error, else the HTTP
 * status).
 */
public final class HttpUtil {
    private final Context mContext;
    private HttpURLConnection mConnection;

    public HttpUtil(Context context) {
        mContext = context;
    }

    /** Sends a GET to url; timeoutMillis 0 keeps the default timeouts. */
    public int get(String url, int timeoutMillis) {
        try {
            mConnection = (HttpURLConnection) new URL(url).openConnection();
            if (timeoutMillis > 0) {
                mConnection.setConnectTimeout(timeoutMillis);
                mConnection.setReadTimeout(timeoutMillis);
            }
            int status = mConnection.getResponseCode();
            return status == HttpURLConnection.HTTP_OK ? 0 : status;
        } catch (Exception e) {
            return -2;
        }
    }

    /** Reads the body of the last get into content, un-gzipping it when gzip is true. */
    public int getResponse(boolean gzip, AtomicReference<byte[]> content) {
        if (mConnection == null) {
            return -1;
        }
        try {
            InputStream in = gzip ? new GZIPInputStream(mConnection.getInputStream()) : mConnection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            content.set(out.toByteArray());
            return 0;
        } catch (Exception e) {
            return -2;
        } finally {
            mConnection.disconnect();
        }
    }
}
