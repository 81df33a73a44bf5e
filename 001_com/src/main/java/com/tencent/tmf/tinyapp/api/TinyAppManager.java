/*
 * OfflineManager under a tiny-app name, adding no behavior beyond the inherited constructor.
 */
package com.tencent.tmf.tinyapp.api;

import android.content.Context;

/**
 * TinyApp.
 *
 */
public class TinyAppManager extends OfflineManager {
    /**
     * Constructor.
     *
     * @param context context
     */
    public TinyAppManager(Context context) {
        super(context);
    }
}
