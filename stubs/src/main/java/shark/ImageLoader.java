/*
 * Stand-in for the image-loading library's entry (a Glide front, repackaged as shark.ImageLoader): loads a file
 * or an http(s) URL off the main thread and sets it on the view; the placeholder shows until then, and stays when
 * the image cannot be had.
 */
package shark;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    private ImageLoader() {
    }

    public static Request with(View view) {
        return new Request();
    }

    public static final class Request {
        private String url;
        private File file;
        private int placeholder;

        public Request load(String url) {
            return loadUrl(url);
        }

        public Request loadUrl(String url) {
            this.url = url;
            return this;
        }

        public Request loadFile(File file) {
            this.file = file;
            return this;
        }

        public Request placeholder(int resId) {
            placeholder = resId;
            return this;
        }

        public void into(ImageView view) {
            if (placeholder != 0) {
                view.setImageResource(placeholder);
            }
            final String u = url;
            final File f = file;
            EXECUTOR.execute(() -> {
                Bitmap bitmap = f != null ? BitmapFactory.decodeFile(f.getAbsolutePath()) : download(u);
                if (bitmap != null) {
                    new Handler(Looper.getMainLooper()).post(() -> view.setImageBitmap(bitmap));
                }
            });
        }

        private static Bitmap download(String url) {
            if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
                return null;
            }
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(20000);
                if (connection.getResponseCode() != 200) {
                    return null;
                }
                try (InputStream in = connection.getInputStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
