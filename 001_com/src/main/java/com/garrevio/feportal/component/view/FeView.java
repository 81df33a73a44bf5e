/*
 * A plain View subclass that adds center-point helpers and a view-id generator which also works
 * below API 17.
 */
package com.garrevio.feportal.component.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.concurrent.atomic.AtomicInteger;

public class FeView extends View{

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    public FeView(Context context) {
        super(context);
    }

    public FeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Half the current width, truncated, so a width of 101 gives 50. This is 0 before layout.
     */
    public int getCenterX(){
        return getWidth() / 2;
    }

    public int getCenterY(){
        return getHeight() / 2;
    }

    /**
     * On API 17 and later this delegates to View.generateViewId; below that it draws ids from a
     * counter shared by all callers.
     */
    public static int ll_generateViewId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return generateViewId();
        } else {
            // If another thread changes the counter between get and compareAndSet, the loop
            // retries, so concurrent callers get distinct ids.
            for (;;) {
                final int result = sNextGeneratedId.get();
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    // The pre-increment value is returned, so 0x00FFFFFF itself is handed out once
                    // before the counter wraps.
                    return result;
                }
            }
        }
    }
}
