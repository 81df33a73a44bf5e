/*
 * Sends X5 WebView performance data to a monitoring proxy that is found by class name and called
 * only through reflection. The singleton builds the proxy once. If that class is absent, the proxy
 * stays null and init and report only log. init asks the proxy whether X5 monitoring is on and, if
 * it is, turns on performance recording in the WebView extension. report then merges the incoming
 * map and JSON into one item and passes it to the proxy's addMonitorData.
 */
package com.tencent.tmf.webview.x5.report;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.tmf.webview.x5.utils.ReflectionUtils;

import java.util.Map;

import org.json.JSONObject;

public class ReportService {
	public static final byte NEED_PERFORMANCE_INFO = 65;
	private static final String QAPM_X5WEBVIEW_PROXY_CLASS_NAME = "com.tencent.qapmsdk.webview.WebViewX5Proxy";
	private static final String TAG = "ReportService";
	/**
	 * Making the field volatile, together with the second null check in getInstance, keeps another
	 * thread from seeing a half-built instance.
	 */
	private static volatile ReportService sServer;
	private Object mQapmProxy;

	private ReportService() {
		mQapmProxy = null;
		createProxy();
	}

	private void createProxy() {
		try {
			Log.d(TAG, "ReportService.createProxy");
			// Class.forName throws when the monitoring library is not on the classpath, and the
			// catch leaves mQapmProxy null.
			Class clz = Class.forName(QAPM_X5WEBVIEW_PROXY_CLASS_NAME);
			mQapmProxy = ReflectionUtils.invokeStaticMethod(clz, "getInstance", new Class[0]);
		} catch (Exception e) {
			Log.e(TAG, "createProxy Exception: " + e.getMessage());
			e.printStackTrace();
		}
	}

	public static ReportService getInstance() {
		if (sServer == null) {
			synchronized (ReportService.class) {
				if (sServer == null) sServer = new ReportService();
			}
		}
		return sServer;
	}

	/**
	 * Splits text longer than 4000 characters into pieces of at most 4000. For example, a length
	 * of 9000 gives chunkCount 2 and the pieces 0-4000, 4000-8000 and 8000-9000. Shorter text is
	 * logged as one line under a different tag.
	 */
	public static void log(String str) {
		if (str.length() > 4000) {
			Log.d(TAG, "value.length = " + str.length());
			int chunkCount = str.length() / 4000;
			for (int i = 0; i <= chunkCount; i++) {
				int max = 4000 * (i + 1);
				if (max >= str.length()) {
					Log.d(TAG, "chunk " + i + " of " + chunkCount + ":" + str.substring(4000 * i));
				} else {
					Log.d(TAG, "chunk " + i + " of " + chunkCount + ":" + str.substring(4000 * i, max));
				}
			}
			return;
		}
		Log.d("======", str);
	}

	/**
	 * Passes frame data to the proxy's addFrameMonitorData, and only logs when there is no proxy.
	 */
	private void reportFramePerformanceInfo(JSONObject jsonObject) {
		Log.d(TAG, "reportFramePerformanceInfo start");
		if (mQapmProxy != null) {
			Log.d(TAG, "reportFramePerformanceInfo json:" + jsonObject);
			ReflectionUtils.invokeInstance(mQapmProxy, "addFrameMonitorData", new Class[]{JSONObject.class}, jsonObject);
		}
		Log.d(TAG, "reportFramePerformanceInfo end");
	}

	/**
	 * Map entries are added first and JSON entries second, so on a shared key the JSON value wins.
	 */
	private void reportPerformanceInfo(Map<String, String> map, JSONObject jsonObject) {
		final ReportPerformanceItem reportPerformanceItem = new ReportPerformanceItem();
		if (map != null && !map.isEmpty()) reportPerformanceItem.addHashMap(map);
		if (jsonObject != null) reportPerformanceItem.addJsonObj(jsonObject);
		reportPerformanceItem(reportPerformanceItem);
	}

	private void reportPerformanceItem(ReportPerformanceItem reportPerformanceItem) {
		Log.d(TAG, "reportPerformanceItem start");
		if (mQapmProxy != null) {
			log("reportPerformanceItem json:" + reportPerformanceItem.getReportJSONItem().toString());
			ReflectionUtils.invokeInstance(mQapmProxy, "addMonitorData", new Class[]{JSONObject.class}, reportPerformanceItem.getReportJSONItem());
		}
		Log.d(TAG, "reportPerformanceItem end");
	}

	public void init(IX5WebViewExtension ix5WebViewExtension) {
		if (ix5WebViewExtension == null) {
			Log.e(TAG, "ix5WebViewExtension is null");
			return;
		}
		if (mQapmProxy != null) {
			// invokeInstance returns null on any failure, and that
			// null counts as false here.
			boolean canMonitorX5 = Boolean.TRUE.equals(ReflectionUtils.invokeInstance(mQapmProxy, "getWebViewX5MonitorState", new Class[0]));
			if (canMonitorX5) {
				Log.d(TAG, "canMonitorX5 setDataFilterForRequestInfo to NEED_PERFORMANCE_INFO");
				Bundle bundle = new Bundle();
				// This is the same value as NEED_PERFORMANCE_INFO.
				bundle.putInt("filterType", 65);
				ix5WebViewExtension.invokeMiscMethod("setDataFilterForRequestInfo", bundle);
				Bundle bundle2 = new Bundle();
				bundle2.putBoolean("enable", true);
				ix5WebViewExtension.invokeMiscMethod("setFramePerformanceRecordEnable", bundle2);
				Bundle bundle3 = new Bundle();
				bundle3.putBoolean("enable", true);
				ix5WebViewExtension.invokeMiscMethod("setForcePerformanceUploadEnable", bundle3);
			}
			Log.d(TAG, "canMonitorX5:" + canMonitorX5);
		} else Log.e(TAG, "mQapmProxy is null");
	}

	/**
	 * Only the method name "onReportResourceInfoQapm" is handled, and any other name is ignored
	 * without a log. mapData must be a Map and performance a JSONObject, or nothing is reported.
	 * The map is cast without checking its key and value types.
	 */
	public void report(String methodName, Bundle bundle, Object mapData, Object performance, Object webView, Object webSettings) {
		if (TextUtils.equals(methodName, "onReportResourceInfoQapm")) {
			Log.i(TAG, "method: " + methodName);
			if (!(mapData instanceof Map) || !(performance instanceof JSONObject)) {
				Log.i(TAG, "param type is invalid.");
			} else {
				Map<String, String> map = null;
				if (mapData != null) map = (Map<String, String>) mapData;
				JSONObject jsonData = null;
				if (performance != null) jsonData = (JSONObject) performance;
				if (map != null || jsonData != null) reportPerformanceInfo(map, jsonData);
				else Log.i(TAG, "mapData and performance is null.");
			}
		}
	}
}
