/*
 * Forwards service calls by reflection to one engine-side object, obtained from
 * TbsEngineFactory.createInstance(0) and given the caller Context through its setContext method as
 * soon as it is created. Each public wrapper builds the exact parameter-type array of the target
 * method and calls invokeSmttService. invokeSmttService retries creation first, so the object can
 * appear once a provider has been registered. The wrapper then checks the runtime type of the
 * result and falls back to a fixed default ("", the caller's default, false, null or an empty
 * list) when the object is missing or the type does not match.
 */
package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.evlabex.tencent.common.utils.ReflectionUtils;
import com.tencent.mtt.miniqb.basemodule.baseinfo.MiniqbContextHolder;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SmttService {
	public static final String TAG = "MiniQBSmttService";

	/**
	 * Guarded by the synchronized getInstance; only ever assigned once.
	 */
	private static SmttService sInstance = null;
	/**
	 * Zero-length array used only as a monitor for the double-checked creation in
	 * initInstanceIfNeeded.
	 */
	private byte mInstanceLock[] = new byte[0];
	/**
	 * Volatile so the unlocked null check sees a fully published reference. It stays null while no
	 * provider is set, which makes every later invokeSmttService call try creation again.
	 */
	private volatile Object mSmttServiceInstance = null;
	
	private final static String Method_setContext = "setContext";
	private final static String Method_sendWUPRequest = "sendWUPRequest";
	private final static String Method_getPreference = "getPreference";
	private final static String Method_getPreferenceInt = "getPreferenceInt";
	private final static String Method_getDomainList = "getDomainList";
	private final static String Method_isGuidValidate = "isGuidValidate";
	private final static String Method_getByteGuid = "getByteGuid";
	private final static String Method_doMultiWupRequest = "doMultiWupRequest";
	private final static String Method_forceDomainAndPrefs = "forceDomainAndPrefs";
	private final static String Method_getQUA2 = "getQUA2";
	private final static String Method_isDebugMiniQBEnv = "isDebugMiniQBEnv";
	private final static String Method_getSocketServerList = "getSocketServerList";
	private final static String Method_statWithBeacon = "statWithBeacon";
	private final static String Method_userBehaviorStatistics = "userBehaviorStatistics";

	/**
	 * Creates the wrapper on first call. The constructor already attempts to create the engine
	 * object, which may still yield null if no provider has been registered.
	 */
	public static synchronized SmttService getInstance() {
		if (null == sInstance) {
			sInstance = new SmttService();
		}
		return sInstance;
	}
	
	private SmttService() {
		initInstanceIfNeeded();
	}

	/**
	 * Double-checked locking: the outer check avoids taking the lock on every call, and the inner
	 * check stops two threads that both passed the outer check from each creating an engine
	 * object.
	 */
	private void initInstanceIfNeeded(){
		if (null == mSmttServiceInstance) {
            synchronized (mInstanceLock) {
                if (null == mSmttServiceInstance) {
                    // Type id 0 is the id that TbsEngineProviderImpl maps to createSmttService.
                    Object instance = TbsEngineFactory.createInstance(0);
                    if (instance != null) {
                        Class<?> paraTypes[] = new Class<?>[1];
                        paraTypes[0] = Context.class;

                        // setContext must run before the field assignment below, so that no thread
                        // can observe an engine object that has not yet received its Context.
                        ReflectionUtils.invokeInstance(instance, Method_setContext, paraTypes,
                                MiniqbContextHolder.getCallerContext());
                        LogUtils.d(TAG, "wrapper.createSmttService() context= " + MiniqbContextHolder.getCallerContext());
                    }
                    // Assigns null too when creation failed, leaving the field unset so the next
                    // call retries.
                    mSmttServiceInstance = instance;
                    LogUtils.d(TAG, "wrapper.createSmttService() returned " + mSmttServiceInstance);
                }
            }
        }
	}
	
	/**
	 * Null or empty keys return "" without touching the engine. A null or non-String result also
	 * yields "".
	 */
	public String getPreference(String key) {
		if (TextUtils.isEmpty(key)) {
			return "";
		}
		LogUtils.d(TAG, "getPreference called, key = " + key);
		
		String ret = "";
		Class<?> paraTypes[] = new Class<?>[1];
		paraTypes[0] = String.class;
		Object oResult = invokeSmttService(Method_getPreference, paraTypes, key);
		if (oResult instanceof String) {
			ret = (String)oResult;
			LogUtils.d(TAG, "getPreference returned string =" + ret);
		}
		return ret; 
	}
	
	/**
	 * dValue is both forwarded to the engine and used as the fallback. For example, key "" with
	 * dValue 5 returns 5 at once, and a non-Integer result also returns 5.
	 */
	public int getPreferenceInt(String key, int dValue) {
		if (TextUtils.isEmpty(key)) {
			return dValue;
		}
		LogUtils.d(TAG, "getPreferenceInt called, key = " + key);
		
		Class<?> paraTypes[] = new Class<?>[2];
		paraTypes[0] = String.class;
		paraTypes[1] = int.class;
		// int.class in paraTypes must match the primitive parameter of the target; dValue is
		// autoboxed into the varargs array.
		Object oResult = invokeSmttService(Method_getPreferenceInt, paraTypes, key, dValue);
		if (oResult instanceof Integer) {
			dValue = (Integer)oResult;
			LogUtils.d(TAG, "getPreferenceInt returned int =" + dValue);
		}
		return dValue; 
	}

	/**
	 * Always returns a non-null list that is separate from the engine's own list. The elements are
	 * copied with addAll, so later changes on either side do not affect the other list.
	 */
	public ArrayList<String> getDomainList(int type) {
		ArrayList<String> ret = new ArrayList<String>();
		Class<?> paraTypes[] = new Class<?>[1];
		paraTypes[0] = int.class;
		Object oResult = invokeSmttService(Method_getDomainList, paraTypes, type);
		if (oResult instanceof ArrayList) {
			final Object value = oResult;
			// The raw cast and addAll are guarded so that a failure only logs and leaves ret
			// empty.
			try {
				@SuppressWarnings("rawtypes")
				final ArrayList list = (ArrayList) value;
				ret.addAll(list);
			} catch (Throwable e) {
				LogUtils.d(TAG, "error occured in getDomainList, " + e.getMessage());
			}
			LogUtils.d(TAG, "getDomainList returned list =" + ret.toString() + ", size =" + ret.size());
		}
		return ret; 
	}
	
	/**
	 * true only means no Throwable escaped the reflective call. The engine's return value is
	 * discarded, and a missing engine object still gives true.
	 */
	public boolean doSendRequest(Object oRequest, Object oCallback, byte[] realMsg, Bundle extras) {
		boolean bResult = true;
		try{
			Class<?> paraTypes[] = new Class<?>[4];
			paraTypes[0] = Object.class;
			paraTypes[1] = Object.class;
			paraTypes[2] = byte[].class;
			paraTypes[3] = Bundle.class;
			invokeSmttService(Method_sendWUPRequest, paraTypes,
					oRequest, oCallback, realMsg, extras);
		} catch (Throwable e){
			e.printStackTrace();
			bResult = false;
		}
		return bResult;
	}

    public boolean isGuidValidate() {
        LogUtils.d(TAG, "isGuidValidate called");

        boolean ret = false;
        // An empty Class array selects the no-argument overload.
        Object oResult = invokeSmttService(Method_isGuidValidate, new Class<?>[0]);
        if (oResult instanceof Boolean) {
            ret = (Boolean) oResult;
            LogUtils.d(TAG, "isGuidValidate returned boolean =" + ret);
        }
        return ret;
    }

	/**
	 * Returns null when the engine object is missing or the result is not a byte[].
	 */
	public byte[] getByteGuid() {
        LogUtils.d(TAG, "getByteGuid called");

        byte[] ret = null;
        Object oResult = invokeSmttService(Method_getByteGuid, new Class<?>[0]);
        if (oResult instanceof byte[]) {
        	byte[] tmp = (byte[])oResult;
            ret = (byte[])oResult;
            LogUtils.d(TAG, "getByteGuid returned byte[] =" + tmp);
        }
        return ret;
    }
	
	public void doMultiWuprequest(){
		try{
			Class<?> paraTypes[] = new Class<?>[0];
			invokeSmttService(Method_doMultiWupRequest, paraTypes);

			LogUtils.d(TAG, "doMultiWuprequest complete");
		} catch (Throwable e){
			e.printStackTrace();
			LogUtils.d(TAG, "doMultiWuprequest error: " + e.getMessage());
		}
	}
	
	/**
	 * lcpEnabled is boxed for the varargs call and matched against boolean.class.
	 */
	public void forceDomainAndPrefs(final boolean lcpEnabled) {
		try {
		    Class<?> paraTypes[] = new Class<?>[1];
		    paraTypes[0] = boolean.class;
		    invokeSmttService(Method_forceDomainAndPrefs, paraTypes, lcpEnabled);

		    LogUtils.d(TAG, "forceDomainAndPrefs complete");
		} catch (Throwable e) {
		    e.printStackTrace();
		    LogUtils.d(TAG, "forceDomainAndPrefs error: " + e.getMessage());
		}
	}
	
	/**
	 * Returns "" when the engine object is missing or the result is not a String.
	 */
	public String getQUA2(){
		final String METHOD = Method_getQUA2;

        LogUtils.d(TAG, METHOD + " called");

        String ret = "";
        Class<?> paraTypes[] = new Class<?>[0];
        Object oResult = invokeSmttService(METHOD, paraTypes);

        if (oResult instanceof String) {
            ret = (String) oResult;
            LogUtils.d(TAG, METHOD + " returned String =" + ret);
        }
        return ret;
	}
	
	
	/**
	 * Returns false when the engine object is missing or the result is not a Boolean.
	 */
	public boolean isDebugMiniQBEnv() {
        final String METHOD = Method_isDebugMiniQBEnv;

        LogUtils.d(TAG, METHOD + " called");

        boolean ret = false;
        Class<?> paraTypes[] = new Class<?>[0];
        Object oResult = invokeSmttService(METHOD, paraTypes);

        if (oResult instanceof Boolean) {
            ret = (Boolean) oResult;
            LogUtils.d(TAG, "getQUA2 returned boolean =" + ret);
        }
        return ret;
	}
	
	/**
	 * Unlike getDomainList, returns the engine's own list object (cast, not copied) or null. The
	 * String element type is not checked.
	 */
	public ArrayList<String> getSocketServerList() {
        final String METHOD = Method_getSocketServerList;

        LogUtils.d(TAG, METHOD + " called");

        ArrayList<String> ret = null;
        Class<?> paraTypes[] = new Class<?>[0];
        Object oResult = invokeSmttService(METHOD, paraTypes);

        if (oResult instanceof ArrayList<?>) {
            ret = (ArrayList<String>) oResult;
            LogUtils.d(TAG, "getSocketServerList returned String =" + ret);
        }
        return ret;
	}
	
	/**
	 * The six parameter types must match the target signature in order. params is matched as
	 * HashMap.class, so the engine method is looked up with a HashMap parameter.
	 */
	public void statWithBeacon(String eventName, boolean succ, long costTime, long byteSize, HashMap<String, String> params, boolean realTime) {
        final String METHOD = Method_statWithBeacon;

        LogUtils.d(TAG, METHOD + " called");

        try {
            Class<?> paraTypes[] = new Class<?>[6];
            paraTypes[0] = String.class;
            paraTypes[1] = boolean.class;
            paraTypes[2] = long.class;
            paraTypes[3] = long.class;
            paraTypes[4] = HashMap.class;
            paraTypes[5] = boolean.class;

            invokeSmttService(METHOD, paraTypes, eventName, succ, costTime, byteSize, params, realTime);
            LogUtils.d(TAG, METHOD + " complete");
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.d(TAG, METHOD + " error: " + e.getMessage());
        }
    }
	
	/**
	 * Exceptions from the reflective call are logged and swallowed, so callers get no signal of
	 * failure.
	 */
	public void userBehaviorStatistics(String eventName, int count, boolean realTime) {
        final String METHOD = Method_userBehaviorStatistics;

        LogUtils.d(TAG, METHOD + " called");

        try {
            Class<?> paraTypes[] = new Class<?>[3];
            paraTypes[0] = String.class;
            paraTypes[1] = int.class;
            paraTypes[2] = boolean.class;

            invokeSmttService(METHOD, paraTypes, eventName, count, realTime);
            LogUtils.d(TAG, METHOD + " complete");
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.d(TAG, METHOD + " error: " + e.getMessage());
        }
    }
	
	/**
	 * Single path for every engine call. It retries creation, then invokes by name and parameter
	 * types. It returns null without invoking when no engine object exists.
	 */
	@SuppressWarnings("rawtypes")
	private Object invokeSmttService(String methodName, Class[] paraTypes, Object... args) {
    	LogUtils.d(TAG, "invokeSmttService called, method = " + methodName);
    	Object objRet = null;
		initInstanceIfNeeded();
    	if (null != mSmttServiceInstance) {
			objRet = ReflectionUtils.invokeInstance(mSmttServiceInstance, methodName, paraTypes, args);
			LogUtils.d(TAG, "invokeSmttService called, invoke " + methodName);
    	}
		return objRet;
    }
}
