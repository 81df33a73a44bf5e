/* Stand-in for the UI kit's (QMUI) QMUIActivity: an AppCompatActivity that can draw under a transparent status bar. */
package com.qmuiteam.qmui.arch;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class QMUIActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (translucentFull()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(0);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /** Whether the content draws under the status bar. */
    public boolean translucentFull() {
        return false;
    }

    /** Whether a swipe from the edge may close the screen; the stand-in has no swipe-back gesture. */
    public boolean canDragBack() {
        return true;
    }
}
