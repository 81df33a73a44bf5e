/*
 * Keeps one process-wide provider and delegates createInstance to it. Before a provider is set, it
 * logs an error with a stack trace and returns null.
 */
package com.tencent.mtt.miniqb.base;

import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;

public class TbsEngineFactory {

	private static final String TAG = "TbsEngineFactory";
	private static ITbsEngineProvider sProvider = null;
	public static void setProvider(ITbsEngineProvider provider){
		// A null argument is ignored, so a registered provider can be replaced but not cleared.
		if(null != provider ){
			sProvider = provider;
		}
	}
	public static Object createInstance(int typeID){
		Object objRet = null;
		if(null ==  sProvider){
			LogUtils.e(TAG, new Throwable("provider NOT SET yet!!!fail to create instance!!!!!!"));
		}else {
			objRet = sProvider.createTbsObjects(typeID);
		}
		return objRet;
	}
}
