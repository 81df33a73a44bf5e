package com.garrevio.feportal;

import com.tencent.tmf.base.api.log.TMFBaseLoggerFactory;

import java.lang.reflect.Field;

/**
 * The manifest's TmfApplication as Robolectric builds it for each test (robolectric.properties names it). On a
 * device every start of the app is a new process; here one JVM builds a new Application per test while static
 * state stays, so the one start-up guard that refuses a second run (the base logger factory) is cleared first.
 */
public class TestTmfApplication extends TmfApplication {

    @Override
    public void onCreate() {
        try {
            Field factory = TMFBaseLoggerFactory.class.getDeclaredField("sILoggerFactory");
            factory.setAccessible(true);
            factory.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
