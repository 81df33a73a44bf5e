/*
 * Decodes barcodes from an image file or a Bitmap by handing the work to DecodeManager, then
 * routes each result back to the caller's callback. Pending callbacks wait in a map keyed by the
 * task id as a string. decode stores one, the completion removes it, and cancel removes it early
 * so that a late result finds nothing and is dropped. A ValuesCallback gets every result as a
 * ScanResult list, and any other callback gets only the first result's data.
 */
package com.tencent.tmf.scan.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.qbar.QBar;
import com.tencent.tmf.scan.impl.decode.DecodeManager;
import com.tencent.tmf.scan.impl.log.ScanLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class FileDecoder {
    /**
     * Created eagerly when the class loads; get is the only way to reach it.
     */
    private static FileDecoder instance = new FileDecoder();

    /**
     * Shared by both decode overloads and cancel. Reusing an id that is still pending replaces the
     * earlier callback, and the first completion with that id takes it.
     */
    private ConcurrentHashMap<String, ValueCallback> callbacks = new ConcurrentHashMap<>();

    private FileDecoder() {
    }

    public static FileDecoder get() {
        return instance;
    }

    public void decode(final Context context, final long id, String filePath,
                       final ValueCallback<String> callback) {
        // A zero id or a null callback is refused, so nothing is decoded and no callback ever
        // fires.
        if (id == 0 || callback == null) {
            return;
        }

        callbacks.put(String.valueOf(id), callback);
        DecodeManager.getInstance().decodeFile(context, id, filePath, new DecodeManager.DecodeCallback() {
            @Override
            public void afterDecode(long taskId, List<QBar.QBarResult> qBarResults) {
                // remove rather than get makes delivery one-shot and lets cancel win: if cancel
                // already took the entry, the result is discarded here.
                ValueCallback cb = callbacks.remove(String.valueOf(taskId));
                if (cb == null) {
                    return;
                }
                try {
                    if (cb instanceof ValuesCallback) {
                        List<ScanResult> scanResults = new ArrayList<>();
                        for (QBar.QBarResult result : qBarResults) {
                            ScanLog.i("FileDecoder", String.format("scan result: %s", result.data));
                            ScanResult tmp = new ScanResult(result.typeName, result.data, result.charset, Point.create(result.points));
                            scanResults.add(tmp);
                        }
                        ((ValuesCallback) cb).onResults(scanResults);
                    } else if (cb instanceof ValueCallback) {
                        // An empty result list makes get(0) throw, and the catch below then
                        // reports an empty string instead.
                        cb.onResult(qBarResults.get(0).data);
                    }
                } catch (Throwable e) {
                    cb.onResult("");
                }
            }
        });
    }

    /**
     * Same flow as the file overload, except the pixels come from an in-memory Bitmap through
     * decodeBitmap.
     */
    public void decode(final Context context, final long id, Bitmap bitmap, final ValueCallback<String> callback) {
        if (id == 0 || callback == null) {
            return;
        }

        callbacks.put(String.valueOf(id), callback);
        DecodeManager.getInstance().decodeBitmap(context, id, bitmap, new DecodeManager.DecodeCallback() {
            @Override
            public void afterDecode(long taskId, List<QBar.QBarResult> qBarResults) {
                ValueCallback cb = callbacks.remove(String.valueOf(taskId));
                if (cb == null) {
                    return;
                }
                try {
                    if (cb instanceof ValuesCallback) {
                        List<ScanResult> scanResults = new ArrayList<>();
                        for (QBar.QBarResult result : qBarResults) {
                            ScanLog.i("FileDecoder", String.format("scan result: %s", result.data));
                            ScanResult tmp = new ScanResult(result.typeName, result.data, result.charset, Point.create(result.points));
                            scanResults.add(tmp);
                        }
                        ((ValuesCallback) cb).onResults(scanResults);
                    } else if (cb instanceof ValueCallback) {
                        cb.onResult(qBarResults.get(0).data);
                    }
                } catch (Throwable e) {
                    cb.onResult("");
                }
            }
        });
    }

    public void cancel(long id) {
        if (id == 0) {
            return;
        }
        // The callback goes before DecodeManager is told to cancel, so a completion arriving in
        // between finds no entry and cannot reach the caller.
        callbacks.remove(String.valueOf(id));
        DecodeManager.getInstance().cancel(id);
    }
}
