package com.tencent.mtt.miniqb.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.webkit.ValueCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dalvik.system.DexClassLoader;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MiniBrowserTest {
    private final List<String> mResults = new ArrayList<String>();

    private final ValueCallback<String> mCallback = new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String value) {
            mResults.add(value);
        }
    };

    @Test
    public void coreOpensAPageInTheMiniBrowser() {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The web core boots the part with its own class loader, through which the part finds the core's web view.
        DexClassLoader core = new DexClassLoader("", app.getCacheDir().getPath(), null, getClass().getClassLoader());
        MidPage.init(app, core, app.getFilesDir().getPath());

        String url = "http://127.0.0.1:8080/hello.html";
        int ret = MidPageManager.getInstance().openMiniQB(host, url, "app", new HashMap<String, String>(), mCallback);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, ret);
        assertTrue(mResults.toString(), mResults.contains("openMiniQb"));
        assertTrue(MidPageController.getInstance().isMidPageExist());
        MidPageWebView web = MidPageController.getInstance().getWindowManager().getCurrentWebView();
        assertEquals(url, web.getUrl());
        assertTrue(web.getView().isShown());
    }
}
