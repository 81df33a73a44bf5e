package com.tencent.mtt.miniqb.basemodule.utils;

/** The module's log calls; they go to the shared browser log. */
public class LogUtils extends com.evlabex.tencent.common.utils.LogUtils {
}
