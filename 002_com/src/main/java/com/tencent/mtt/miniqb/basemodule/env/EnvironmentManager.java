/*
 * Holds a single compile-time feature switch, fixed to true.
 */
package com.tencent.mtt.miniqb.basemodule.env;

public class EnvironmentManager {
	//是否开启迅雷支持
	public static final boolean isXunleiEnable = true;
}
