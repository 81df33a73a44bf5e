/*
 * Static context and IShark set by PushManager.init and read by other push classes.
 */
package com.tencent.tmf.push.impl;

import android.content.Context;

import com.tencent.tmf.shark.api.IShark;

public class PushGlobals {

    static Context appContext;

    static IShark shark;
}
