/*
 * Decodes codes from image files or bitmaps off the main thread. Both decode calls queue a job on
 * one single-thread worker, so jobs run in the order they were submitted. readFile downsamples a
 * file to a bitmap, scan turns a bitmap into results, and deliver posts those results to the main
 * thread. The task id links these steps to cancel, whose mark is checked and consumed only when
 * the result reaches the main thread.
 */
package com.tencent.tmf.scan.impl.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.tencent.qbar.QBar;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes codes in an image file or bitmap on a worker thread and hands the results (empty when none, or when the
 * image cannot be read) to the callback on the main thread, unless the task was cancelled.
 */
public final class DecodeManager {
    /** Longer sides are scaled down to this before decoding. */
    private static final int MAX_SIDE = 1600;

    /**
     * One instance, so all callers share the worker queue and the cancelled set.
     */
    private static final DecodeManager INSTANCE = new DecodeManager();

    public interface DecodeCallback {
        void afterDecode(long taskId, List<QBar.QBarResult> qBarResults);
    }

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Cancelled ids. The set is concurrent because callers add and remove ids while the main
     * thread also removes them.
     */
    private final Set<Long> cancelled = Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());

    private DecodeManager() {
    }

    public static DecodeManager getInstance() {
        return INSTANCE;
    }

    public void decodeFile(Context context, final long id, final String filePath, final DecodeCallback callback) {
        // Drops a cancel left over from an earlier task with this id, so a reused id is not
        // silenced.
        cancelled.remove(id);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                deliver(id, scan(readFile(filePath)), callback);
            }
        });
    }

    /** The picture, scaled down to MAX_SIDE; null when it cannot be read. */
    private static Bitmap readFile(String filePath) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = new FileInputStream(filePath)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits. For 4000x3000 it stops at 4
            // (4000, 2000, then 1000), giving about 1000x750.
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            // The bounds pass used up the first stream, so the file is opened again.
            try (InputStream in = new FileInputStream(filePath)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            return null;
        }
    }

    public void decodeBitmap(Context context, final long id, final Bitmap bitmap, final DecodeCallback callback) {
        cancelled.remove(id);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                deliver(id, scan(bitmap), callback);
            }
        });
    }

    public void cancel(long id) {
        cancelled.add(id);
    }

    private static List<QBar.QBarResult> scan(Bitmap bitmap) {
        if (bitmap == null) {
            return Collections.emptyList();
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Packed ARGB ints, with rows of w pixels back to back, as scanImage takes them.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QBar().scanImage(pixels, w, h);
    }

    private void deliver(final long id, final List<QBar.QBarResult> results, final DecodeCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // remove tests and clears the mark at once, so one cancel silences one delivery.
                if (!cancelled.remove(id)) {
                    callback.afterDecode(id, results);
                }
            }
        });
    }
}
