/*
 * Shares one cached thread pool, created when the class loads, through a single instance for the
 * whole process.
 */
package com.tencent.tmf.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for short background work.
 */
public class ThreadPoolUtils {
    private static final ThreadPoolUtils INSTANCE = new ThreadPoolUtils();
    /**
     * A cached pool reuses idle threads and starts a new one whenever none is free, so the number
     * of threads has no fixed bound.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadPoolUtils get() {
        return INSTANCE;
    }

    public ExecutorService executor() {
        return executor;
    }
}
