package com.tencent.tmf.demo.ui.base;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

/**
 * Base activity of the fragment screens: its content is one container, with the id the subclass gives, that the
 * screen's fragments are placed into.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    public abstract int getContextViewId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(getContextViewId());
        setContentView(container);
    }
}
