package com.tencent.tmf.utils;

import android.content.Context;

/**
 * The process's context for framework code that has none at hand; the application sets it first thing.
 */
public class ContextHolder {
    public static Context sContext;
}
