/*
 * Shows a picture fetched from a URL, keeping the default picture until one arrives. setUrl
 * records the requested address and queues a fetch task. On completion the data is decoded and the
 * bitmap is posted to the main thread, where it is shown only if that address is still the last
 * one requested.
 */
package com.tencent.mtt.miniqb.base.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evlabex.tencent.mtt.base.task.Task;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.task.TaskManager;
import com.tencent.mtt.miniqb.basemodule.task.TaskObserverBase;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageView;

/** An image view showing a picture from a URL, with a default picture (by resource name) until it arrives. */
public class QBWebImageView extends QBImageView {
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private String mUrl;

    public QBWebImageView(Context context) {
        super(context);
    }

    public void setDefaultBgId(String drawableName) {
        setImageDrawable(TESResources.getDrawable(drawableName));
    }

    /** Fetches the picture; the view shows it when it decodes (the default stays otherwise). */
    public void setUrl(final String url) {
        // Recorded before the empty check, so an empty URL also stops a picture from an earlier
        // request from being shown.
        mUrl = url;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        TaskManager.getInstance().addTask(new PictureTask(url, new TaskObserverBase() {
            @Override
            public void onTaskCompleted(Task task) {
                byte[] data = ((PictureTask) task).getResponseData();
                // No data, or data that does not decode, gives no bitmap, and the view keeps what
                // it showed.
                final Bitmap bm = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bm != null) {
                    mMain.post(new Runnable() {
                        @Override
                        public void run() {
                            // A late reply for an older address is dropped: after setUrl(a) then
                            // setUrl(b), the picture of a is ignored even if it arrives last.
                            if (url.equals(mUrl)) {
                                setImageBitmap(bm);
                            }
                        }
                    });
                }
            }
        }));
    }
}
