/*
 * Wraps a RenderTask2 as a background task. Before it runs, the reader's night mode is copied onto
 * the render task. Afterwards the rendered bitmap goes to the listener as action 302 with an empty
 * bundle, unless the task was cancelled or no listener is set. Cancellation does nothing.
 */
package com.Zalratec;

import android.os.Bundle;

class RenderCallbackTask extends BackgroundTask {
    final PDFReader reader;
    final RenderTask2 renderTask;

    RenderCallbackTask(PDFReader reader, TaskHost taskHost, RenderTask2 renderTask2) {
        super(taskHost);
        this.reader = reader;
        this.renderTask =renderTask2;
    }

    @Override
    public void onCancelled(Object o) {
        handleCancel((Void)o);
    }

    @Override
    public void onPostExecute(Object o) {
        handleResult((Void)o);
    }

    @Override
    public void onPreExecute() {
        renderTask.nightMode = reader.isNightMode;
    }

    public void handleCancel(Void aVoid) {
    }

    public void handleResult(Void result) {
        if(!cancelToken.isCanceled() && reader.myListener != null) {
            Bundle outBundle = new Bundle();
            reader.myListener.callbackAction(302, outBundle, renderTask.bitmap);
        }
    }
}
