package com.tencent.tmf;

import android.app.Application;

import com.garrevio.feportal.component.shark.SharkService;
import com.tencent.tmf.push.impl.PushManager;
import com.tencent.tmf.shark.api.IShark;
import com.tencent.tmf.shark.api.Shark;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import shark.ConchServiceImpl;
import stubserver.gateway.GatewayServer;

/**
 * The app's gateway client against the stand-in gateway on loopback, with the framework singletons
 * reset for each test (the app builds each once per process).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GatewayTestBase {
    protected GatewayServer server;
    protected IShark shark;
    protected Application app;

    @Before
    public void setUp() throws Exception {
        server = GatewayServer.start(0);
        System.setProperty("feportal.gateway.url", server.url());
        System.setProperty("feportal.news.url", server.url() + "Service/news/ImgUrl");
        System.setProperty("feportal.college.login.url", server.url() + "wxapi/login.ashx");
        app = RuntimeEnvironment.getApplication();
        // Fresh singletons for each test (the app builds each once per process).
        setStatic(Shark.class, "appContext", null);
        setStatic(SharkService.class, "shark", null);
        setStatic(ConchServiceImpl.class, "sInstance", null);
        setField(PushManager.getInstance(), "conchService", null);
        Shark.setAppContext(app);
        shark = SharkService.getSharkWithInit();
        // FileProvider keeps each authority's roots in a static cache; every test has new app folders
        Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("feportal.gateway.url");
        System.clearProperty("feportal.news.url");
        System.clearProperty("feportal.college.login.url");
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Runs the main looper (and the clock) until done holds; the client's threads do the rest. */
    protected static void await(String what, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1500; i++) {
            if (done.call()) {
                return;
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

}
