/*
 * Patch listener that keeps the library's default patch check and only passes the context to it.
 */
package shark;

import android.content.Context;

import com.tencent.tinker.lib.listener.DefaultPatchListener;

/**
 * The library's patch check, unchanged.
 */
public class HotPatchPatchListener extends DefaultPatchListener {
    public HotPatchPatchListener(Context context) {
        super(context);
    }
}
