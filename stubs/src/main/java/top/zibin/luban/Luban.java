/*
 * Stand-in for the image compression library (Luban): an image larger than the ignoreBy size (KB) is
 * scaled down and recompressed as JPEG until it fits; a smaller one is handed back as it is.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Luban {
    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<>();
        private int ignoreKb = 100;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(String path) {
            paths.add(path);
            return this;
        }

        public Builder load(List<String> list) {
            paths.addAll(list);
            return this;
        }

        public Builder ignoreBy(int kb) {
            ignoreKb = kb;
            return this;
        }

        public List<File> get() throws IOException {
            List<File> out = new ArrayList<>();
            for (String path : paths) {
                out.add(compress(path));
            }
            return out;
        }

        private File compress(String path) throws IOException {
            File src = new File(path == null ? "" : path);
            if (!src.isFile()) {
                throw new IOException("no image at " + path);
            }
            long limit = ignoreKb * 1024L;
            if (src.length() <= limit) {
                return src;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(src.getPath(), bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                throw new IOException("not an image: " + path);
            }
            File dir = new File(context.getCacheDir(), "luban_disk_cache");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            File dst = new File(dir, System.currentTimeMillis() + "_" + src.getName().replaceAll("\\.[^.]*$", "") + ".jpg");
            int sample = 1;
            int quality = 80;
            while (true) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = sample;
                Bitmap bitmap = BitmapFactory.decodeFile(src.getPath(), opts);
                if (bitmap == null) {
                    throw new IOException("cannot decode " + path);
                }
                try (FileOutputStream fos = new FileOutputStream(dst)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                }
                boolean smallest = bitmap.getWidth() <= 1 && bitmap.getHeight() <= 1;
                bitmap.recycle();
                if (dst.length() <= limit || smallest) {
                    return dst;
                }
                if (quality > 40) {
                    quality -= 20;
                } else {
                    sample *= 2;
                }
            }
        }
    }
}
